/*
 * Serializable bean for one emoji in an emoji package: id, image URL, use count and thumbnail
 * size. EmojiDetailPaerser creates one per element of the emojilist array and copies emojiwidth
 * and emojiheight into the thumbnail fields.
 */
package com.pelmedex.impression.model;

import java.io.Serializable;

public class EmojiModel implements Serializable {

    private int id;

    private String emoji_url;

    /**
     * Copied straight from the numberofuse key; nothing here increments it.
     */
    private int numberofuse;/*使用次数*/

    private int thumb_img_width;

    private int thumb_img_height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmoji_url() {
        return emoji_url;
    }

    public void setEmoji_url(String emoji_url) {
        this.emoji_url = emoji_url;
    }

    public int getNumberofuse() {
        return numberofuse;
    }

    public void setNumberofuse(int numberofuse) {
        this.numberofuse = numberofuse;
    }

    public int getThumb_img_width() {
        return thumb_img_width;
    }

    public void setThumb_img_width(int thumb_img_width) {
        this.thumb_img_width = thumb_img_width;
    }

    public int getThumb_img_height() {
        return thumb_img_height;
    }

    public void setThumb_img_height(int thumb_img_height) {
        this.thumb_img_height = thumb_img_height;
    }
}
