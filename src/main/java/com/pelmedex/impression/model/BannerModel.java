/*
 * Serializable bean for one illustration: its id, pixel height and width and image URL, with plain
 * getters and setters. StickerDetailPaerser creates one for each readable element of the
 * illustrationList array and appends it to StickerDetailModel's banner list.
 */
package com.pelmedex.impression.model;

import java.io.Serializable;

public class BannerModel implements Serializable {

    /**
     * All four fields start at 0 or null and keep that value unless the matching setter runs.
     */
    private int illustrationid;/*插图id*/

    private int illustrationheight;/*插图高度*/

    private int illustrationwidth;/*插图宽度*/

    private String illustrationurl;/*插图的url*/

    public int getIllustrationid() {
        return illustrationid;
    }

    public void setIllustrationid(int illustrationid) {
        this.illustrationid = illustrationid;
    }

    public int getIllustrationheight() {
        return illustrationheight;
    }

    public void setIllustrationheight(int illustrationheight) {
        this.illustrationheight = illustrationheight;
    }

    public int getIllustrationwidth() {
        return illustrationwidth;
    }

    public void setIllustrationwidth(int illustrationwidth) {
        this.illustrationwidth = illustrationwidth;
    }

    public String getIllustrationurl() {
        return illustrationurl;
    }

    public void setIllustrationurl(String illustrationurl) {
        this.illustrationurl = illustrationurl;
    }
}
