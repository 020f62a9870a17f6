/*
 * Stand-in for the Umeng social share SDK: the outcome codes a share reports to its listener.
 */
package com.umeng.socialize.bean;

public class StatusCode {

    /** The share was handed to the platform's app. */
    public static final int SUCCESS = 200;
    /** No installed app takes shares for the platform. */
    public static final int NO_CLIENT = 404;
}
