/*
 * Stand-in for the WeChat SDK: the request that sends a message to a WeChat scene.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    /**
     * Only WXSceneSession is defined here, while the WeChat SDK's Req also has WXSceneTimeline.
     */
    public static class Req {

        /** A chat with a friend. */
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public String transaction;
        public int scene;
    }
}
