/*
 * Stand-in for the Tencent MTA stats SDK: StatConfig. It only remembers the app key and the
 * install channel; nothing is reported anywhere.
 */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    private static String appKey;
    private static String installChannel;

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }
}
