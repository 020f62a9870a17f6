/*
 * Stand-in for the Umeng social share SDK: the callback that hears how a share went.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public interface SnsPostListener {

    /**
     * @param eCode a StatusCode
     */
    void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
}
