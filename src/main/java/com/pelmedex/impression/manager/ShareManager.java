/*
 * Holds one UMSocialService for the whole process and sets it up with a WeChat SSO handler.
 * setQQSSO swaps in a QQ handler, and setonActivityResult routes an activity result to whichever
 * handler matches its request code. shareMessage posts the content and toasts the outcome.
 */
package com.pelmedex.impression.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelmedex.impression.model.ShareMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.SnsPostListener;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * Process-wide holder of the Umeng share controller. initContext must run first (App does it);
 * every share goes through the controller and its outcome is toasted on the sharing activity.
 */
public class ShareManager {

    private static final String DESCRIPTOR = "com.umeng.share";

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static ShareManager ourInstance;

    /**
     * Null until initContext runs, and every other instance method dereferences it.
     */
    private UMSocialService mController;

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static ShareManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new ShareManager();
        }
        return ourInstance;
    }

    private ShareManager() {
    }

    /**
     * 初始化分享控制器与微信
     */
    public void initContext(Context context) {
        // Calling this again builds a new controller, which drops any handler set earlier by
        // setQQSSO.
        mController = new UMSocialService(DESCRIPTOR);
        mController.getConfig().setSsoHandler(new UMWXHandler(context, WX_APP_ID));
    }

    public UMSocialService getUMController() {
        return mController;
    }

    /**
     * QQ results of the activity come back through setonActivityResult.
     */
    public void setQQSSO(Activity activity) {
        mController.getConfig().setSsoHandler(new UMSsoHandler(SHARE_MEDIA.QQ, QQ_APP_ID));
    }

    public void setonActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller looks up the SSO handler registered for this request code. An unknown
        // code gives null and the result is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void shareMessage(final Activity activity, SHARE_MEDIA platform, ShareMessage shareMessage) {
        mController.postShare(activity, platform, shareMessage.getShare_content(),
                shareMessage.getShare_url(), shareMessage.getUmImage(), new SnsPostListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                        // Any code other than StatusCode.SUCCESS counts as a failure. Both toasts
                        // show on the activity passed in, which is why it is final.
                        if (eCode == StatusCode.SUCCESS) {
                            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
