/*
 * A plain record with one getter and setter for each scalar field and a mutable list for the
 * stickers. Nothing here checks or copies values.
 */
package com.pelmedex.impression.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded sticker group: its row in the download table and the urls (or, once downloaded,
 * the local paths) of its stickers.
 */
public class MyStickerGroup {

    private int id;

    /**
     * Kept alongside the group's id, as in the authorid column of the download group table.
     */
    private int author_id;

    private String title;

    /**
     * The group's cover image, shown in place of the whole group.
     */
    private String thumb_img_url;

    /**
     * The thumbnail's size is stored with its url, matching the width and height columns of the
     * download tables.
     */
    private int thumb_img_width;

    private int thumb_img_height;

    /**
     * Never null and has no setter: callers fill the list the getter returns.
     */
    private List<String> image_urls = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb_img_url() {
        return thumb_img_url;
    }

    public void setThumb_img_url(String thumb_img_url) {
        this.thumb_img_url = thumb_img_url;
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

    public List<String> getImage_urls() {
        return image_urls;
    }
}
