/*
 * Stand-in for the Umeng update SDK: UmengUpdateAgent. There is no update server, so every check
 * answers that the running version is the newest (UpdateStatus.No), on the main thread, to the
 * listener set by setUpdateListener.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        // The dialog shows only the version name, and its OK button just closes it, unlike the
        // Umeng SDK's update dialog, which offers to download the new version.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(updateInfo.version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void check(final Context context) {
        String version;
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        final UpdateResponse response = new UpdateResponse(version);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no newer version there is nothing to pop up; only a listener hears of it.
                if (updateListener != null) {
                    updateListener.onUpdateReturned(UpdateStatus.No, response);
                }
            }
        });
    }
}
