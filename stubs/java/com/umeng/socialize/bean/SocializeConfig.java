/*
 * Stand-in for the Umeng social share SDK: a controller's configuration, the single sign-on
 * handlers registered by request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getReqCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int reqCode) {
        return ssoHandlers.get(reqCode);
    }
}
