/*
 * Stand-in for the Tencent XG push SDK: XGPushManager. Registering only remembers the
 * application context; no push service is reached and no message ever arrives.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private static Context registeredContext;

    public static void registerPush(Context context) {
        registeredContext = context.getApplicationContext();
    }
}
