/*
 * Logs info messages only when BuildConfig.DEBUG is set. String.valueOf turns a null message into
 * the text "null".
 */
package com.pelmedex.impression.utils;

import android.util.Log;

import com.pelmedex.impression.BuildConfig;

/**
 * Debug log, silent in builds with DEBUG off.
 */
public class Logger {

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
