/*
 * Stand-in for the WeChat SDK: the API that requests are sent to WeChat through.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    /**
     * @return whether WeChat could be started with the request
     */
    boolean sendReq(SendMessageToWX.Req req);
}
