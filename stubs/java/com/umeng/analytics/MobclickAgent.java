/*
 * Stand-in for the Umeng analytics SDK: MobclickAgent. No data leaves the device; the calls only
 * remember the settings and the page being viewed.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static boolean activityDurationTrack = true;
    private static Context appContext;
    private static String currentPage;
    private static long pageStartTime;

    public static void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    public static void updateOnlineConfig(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void onPageStart(String page) {
        currentPage = page;
        pageStartTime = System.currentTimeMillis();
    }

    public static void onPageEnd(String page) {
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
            pageStartTime = 0;
        }
    }
}
