/*
 * Stand-in for the Umeng social share SDK's WeChat handler: the WeChat sign-on handler, holding
 * the WeChat API that requests are sent through, and the content and entity of a WeChat share as
 * its callers set them.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public String mShareContent;
    public UMImage mShareMedia;
    private SocializeEntity mEntity;
    private final IWXAPI mWXApi;

    public UMWXHandler(Context context, String appId) {
        super(SHARE_MEDIA.WEIXIN, appId);
        mWXApi = WXAPIFactory.createWXAPI(context, appId);
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }
}
