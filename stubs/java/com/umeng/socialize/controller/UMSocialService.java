/*
 * Stand-in for the Umeng social share SDK: the share controller. A share is handed to the
 * platform's app the way any app is reached, an ACTION_SEND Intent for its package carrying the
 * text, the link and the image file, started on the activity under the platform's request code.
 * The listener hears StatusCode.SUCCESS once the app is started, NO_CLIENT when none takes it.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();
    private final SocializeEntity mEntity;

    public UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public SocializeEntity getEntity() {
        return mEntity;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, String text, String url,
                          UMImage image, SnsPostListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getPackageName());
        String message = text == null ? url : (url == null ? text : text + " " + url);
        if (message != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        File file = image == null ? null : image.toFile();
        if (file != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
        }
        int code;
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            code = StatusCode.NO_CLIENT;
        } else {
            activity.startActivityForResult(intent, platform.getReqCode());
            code = StatusCode.SUCCESS;
        }
        listener.onComplete(platform, code, mEntity);
    }
}
