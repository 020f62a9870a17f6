/*
 * Stand-in for the WeChat SDK: an emoji to send, as the bytes of its image file.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject {

    public byte[] emojiData;
}
