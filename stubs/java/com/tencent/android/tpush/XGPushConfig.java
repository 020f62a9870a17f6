/*
 * Stand-in for the Tencent XG push SDK: XGPushConfig. It only remembers the debug switch.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    private static boolean debug;

    public static void enableDebug(Context context, boolean enabled) {
        debug = enabled;
    }
}
