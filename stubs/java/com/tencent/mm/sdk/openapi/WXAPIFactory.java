/*
 * Stand-in for the WeChat SDK: makes the IWXAPI. A request is handed to WeChat as an
 * ACTION_SEND Intent for com.tencent.mm: the emoji bytes are written to a file in the cache dir
 * and go as the stream, the title as subject and the description as text.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context mContext;
        private final String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            WXMediaMessage message = req.message;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
            intent.putExtra(Intent.EXTRA_TEXT, message.description);
            // Only the emoji bytes, the title and the description go out: req.scene and
            // message.thumbData are never read, so the scene chosen has no effect here, unlike the
            // WeChat SDK, where the scene decides which part of WeChat gets the message.
            byte[] data = message.mediaObject == null ? null : message.mediaObject.emojiData;
            if (data != null) {
                File file = new File(mContext.getCacheDir(), "wx_" + req.transaction);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.setType("text/plain");
            }
            if (mContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                return false;
            }
            mContext.startActivity(intent);
            return true;
        }
    }
}
