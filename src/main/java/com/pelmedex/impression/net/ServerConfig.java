/*
 * Every endpoint url is host followed by a fixed path prefix, so changing host redirects every
 * request built after the change.
 */
package com.pelmedex.impression.net;

/**
 * The content server's address, read only here. Tests point host at a local server.
 */
public class ServerConfig {

    public static String host = "http://api.example";

    /**
     * e.g. url("getChartletpackage.do") gives host + "/app/client2.0/getChartletpackage.do".
     */
    public static String url(String path) {
        return host + "/app/client2.0/" + path;
    }
}
