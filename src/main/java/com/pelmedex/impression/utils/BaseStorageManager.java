/*
 * Resolves named folders under one app root on external storage and measures and formats folder
 * sizes. Every public folder getter goes through getDir, so each path is rebuilt from the current
 * external storage directory and created on each call.
 */
package com.pelmedex.impression.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The app's folders on external storage. Each getter creates its folder if it is missing.
 */
public class BaseStorageManager {

    private static final String ROOT_DIR = "Impression";

    private static BaseStorageManager instance;

    public static synchronized BaseStorageManager getInstance() {
        if (instance == null) {
            instance = new BaseStorageManager();
        }
        return instance;
    }

    private String getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + File.separator + name);
        // mkdirs also creates the root folder when it is missing. The path is returned whether or
        // not creation succeeded.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Downloaded sticker groups, one sub folder per group id.
     */
    public String getStickerTempDir() {
        // The dot-prefixed name is a hidden folder by Unix convention, kept apart from the sticker
        // folder below.
        return getDir(".sticker");
    }

    /**
     * Photos composed with stickers.
     */
    public String getStickerDir() {
        return getDir("sticker");
    }

    public String getCardDir() {
        return getDir("card");
    }

    public String getWallpaperDir() {
        return getDir("wallpaper");
    }

    /**
     * Bytes of all files under file, sub folders included.
     */
    public long getFolderSize(File file) throws Exception {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable folder, which then counts as 0
        // bytes.
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File child : fileList) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /**
     * Size in the largest fitting unit with two decimals: 1536 gives "1.50KB".
     */
    public static String formetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // The thresholds are 1024, 1024² and 1024³. For example, 3,145,728 bytes falls into the MB
        // branch and prints as 3.00MB.
        if (fileS < 1024) {
            return df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }
}
