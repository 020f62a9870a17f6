/*
 * A plain holder with a getter and setter for each of its three fields and no validation. The
 * object is only read when ShareManager passes its parts to postShare.
 */
package com.pelmedex.impression.model;

import com.umeng.socialize.media.UMImage;

/**
 * What one share carries to a platform: the image, the text and the link. ShareManager hands
 * all three on; any of them may stay null.
 */
public class ShareMessage {

    /**
     * UMImage is the Umeng type that postShare takes for the picture.
     */
    private UMImage umImage;/*分享的图片*/

    private String share_content;/*分享的文字*/

    private String share_url;/*分享的链接*/

    public UMImage getUmImage() {
        return umImage;
    }

    public void setUmImage(UMImage umImage) {
        this.umImage = umImage;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
