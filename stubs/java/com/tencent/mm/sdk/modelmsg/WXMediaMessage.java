/*
 * Stand-in for the WeChat SDK: a message for WeChat, its media object with a title, a
 * description and the bytes of a thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public WXEmojiObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXEmojiObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
