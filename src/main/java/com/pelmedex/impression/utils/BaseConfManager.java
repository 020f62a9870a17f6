/*
 * Gives app-wide access to facts about the installed package through a lazily created singleton.
 * The version name is read from the package manager on every call and is not cached.
 */
package com.pelmedex.impression.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class BaseConfManager {

    private static BaseConfManager instance;

    public static synchronized BaseConfManager getInstance() {
        if (instance == null) {
            instance = new BaseConfManager();
        }
        return instance;
    }

    /**
     * The manifest's versionName, or an empty string if the package can't be read.
     */
    public String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
