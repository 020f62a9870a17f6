/*
 * Reads and writes boolean flags in one private shared preferences file named by PREFS_NAME. Each
 * call opens the file again through the given context, and the singleton holds no state of its
 * own.
 */
package com.pelmedex.impression.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's own shared preferences file.
 */
public class BasePrefManager {

    private static final String PREFS_NAME = "impression_prefs";

    private static BasePrefManager instance;

    public static synchronized BasePrefManager getInstance() {
        if (instance == null) {
            instance = new BasePrefManager();
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanFromPrefs(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public void setBooleanToPrefs(Context context, String key, boolean value) {
        // commit writes synchronously, so the flag is stored by the time the method returns.
        getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
