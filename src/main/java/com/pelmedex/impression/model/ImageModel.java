/*
 * Serializable base bean for an image that exists as a thumbnail and as an original, each with a
 * URL, width and height, plus an id, a creation-time string and a downloaded flag. CardModel and
 * WallpaperModel extend it and inherit Serializable through it. CardPaerser sets the id, the
 * creation time, the original image fields and the thumbnail URL, and leaves the thumbnail width
 * and height at 0.
 */
package com.pelmedex.impression.model;

import java.io.Serializable;

public class ImageModel implements Serializable {

    private int id;

    private String thumb_img_url;

    private int thumb_img_width;

    private int thumb_img_heigh;

    private String original_img_url;

    private int original_img_width;

    private int original_img_heigh;

    /**
     * Kept as the raw string from the source JSON (for cards, the Createdate value); no date
     * parsing happens here.
     */
    private String creat_time;

    /**
     * Starts false and changes only through setIs_download.
     */
    private boolean is_download = false;

    public ImageModel() {
    }

    public String getCreat_time() {
        return creat_time;
    }

    public void setCreat_time(String creat_time) {
        this.creat_time = creat_time;
    }

    public int getThumb_img_width() {
        return thumb_img_width;
    }

    public void setThumb_img_width(int thumb_img_width) {
        this.thumb_img_width = thumb_img_width;
    }

    public int getThumb_img_heigh() {
        return thumb_img_heigh;
    }

    public void setThumb_img_heigh(int thumb_img_heigh) {
        this.thumb_img_heigh = thumb_img_heigh;
    }

    public int getOriginal_img_width() {
        return original_img_width;
    }

    public void setOriginal_img_width(int original_img_width) {
        this.original_img_width = original_img_width;
    }

    public int getOriginal_img_heigh() {
        return original_img_heigh;
    }

    public void setOriginal_img_heigh(int original_img_heigh) {
        this.original_img_heigh = original_img_heigh;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb_img_url() {
        return thumb_img_url;
    }

    public void setThumb_img_url(String thumb_img_url) {
        this.thumb_img_url = thumb_img_url;
    }

    public String getOriginal_img_url() {
        return original_img_url;
    }

    public void setOriginal_img_url(String original_img_url) {
        this.original_img_url = original_img_url;
    }

    public boolean isIs_download() {
        return is_download;
    }

    public void setIs_download(boolean is_download) {
        this.is_download = is_download;
    }
}
