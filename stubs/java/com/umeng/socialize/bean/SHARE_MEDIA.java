/*
 * Stand-in for the Umeng social share SDK: the share platforms, each with the package of the app
 * that a share to it is handed to and the request code its results come back under.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("com.sina.weibo", 5650),
    WEIXIN("com.tencent.mm", 5651),
    WEIXIN_CIRCLE("com.tencent.mm", 5652),
    QQ("com.tencent.mobileqq", 5653),
    QZONE("com.qzone", 5654),
    TENCENT("com.tencent.WBlog", 5655),
    INSTAGRAM("com.instagram.android", 5656);

    private final String packageName;
    private final int reqCode;

    SHARE_MEDIA(String packageName, int reqCode) {
        this.packageName = packageName;
        this.reqCode = reqCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getReqCode() {
        return reqCode;
    }
}
