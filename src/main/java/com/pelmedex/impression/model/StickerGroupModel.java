/*
 * Serializable bean for one sticker group, reached through plain getters and setters plus a
 * toString that prints every field. It holds an id, an author id, a title, content, a thumbnail
 * URL and size, a creation-time string, new and downloaded flags and a use count.
 */
package com.pelmedex.impression.model;

import java.io.Serializable;

public class StickerGroupModel implements Serializable {

    private int id;

    private int authorid;/*作者id*/

    private String title;

    private String content;

    private String thumb_img_url;

    private String created_time;

    private int thumb_img_width;

    private int thumb_img_height;

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean is_new = false;

    private boolean is_download = false;

    /**
     * Use count; it stays 0 until setNumber_use runs.
     */
    private int number_use;

    public int getAuthorid() {
        return authorid;
    }

    public void setAuthorid(int authorid) {
        this.authorid = authorid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The thumbnail URL accessors are named thumb_url, but they read and write the thumb_img_url
     * field, which is the name toString prints.
     */
    public String getThumb_url() {
        return thumb_img_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_img_url = thumb_url;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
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

    public int getNumber_use() {
        return number_use;
    }

    public void setNumber_use(int number_use) {
        this.number_use = number_use;
    }

    public boolean isIs_download() {
        return is_download;
    }

    public void setIs_download(boolean is_download) {
        this.is_download = is_download;
    }

    /**
     * Builds one line listing the fields in a fixed order, with authorid last. String fields are
     * wrapped in single quotes and a null one prints as 'null', so a group with id 3 and no title
     * starts StickerGroupModel{id=3, title='null', and so on.
     */
    @Override
    public String toString() {
        return "StickerGroupModel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", thumb_img_url='" + thumb_img_url + '\'' +
                ", created_time='" + created_time + '\'' +
                ", thumb_img_width=" + thumb_img_width +
                ", thumb_img_height=" + thumb_img_height +
                ", is_new=" + is_new +
                ", is_download=" + is_download +
                ", number_use=" + number_use +
                ", authorid=" + authorid +
                '}';
    }
}
