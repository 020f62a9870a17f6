/*
 * Stand-in for the Umeng social share SDK: a platform's single sign-on handler. There is no
 * sign-in service; the handler keeps its app id and remembers the last result that came back
 * under its request code.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSsoHandler {

    private final SHARE_MEDIA mMedia;
    private final String mAppId;
    private int mLastResultCode;

    public UMSsoHandler(SHARE_MEDIA media, String appId) {
        mMedia = media;
        mAppId = appId;
    }

    public int getReqCode() {
        return mMedia.getReqCode();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        mLastResultCode = resultCode;
    }
}
