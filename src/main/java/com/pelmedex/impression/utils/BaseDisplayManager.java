/*
 * Converts dp to pixels and reports the screen size in pixels. Every value is read from the given
 * context's display metrics at call time. The size getters go through the singleton, while dip2px
 * is static.
 */
package com.pelmedex.impression.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions.
 */
public class BaseDisplayManager {

    private static BaseDisplayManager instance;

    public static synchronized BaseDisplayManager getInstance() {
        if (instance == null) {
            instance = new BaseDisplayManager();
        }
        return instance;
    }

    /**
     * dp to whole pixels, rounded: 10 dp at density 1.5 gives 15 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 10.4 px
        // gives 10 and 10.6 px gives 11.
        return (int) (dpValue * scale + 0.5f);
    }

    public int getDisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getDisplayHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
