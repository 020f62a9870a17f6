/*
 * A plain serializable record of one roll image, with the same eight fields as the gallery table
 * columns. Being Serializable, it can be passed between screens in an Intent extra.
 */
package com.pelmedex.impression.model;

import java.io.Serializable;

/**
 * One roll image of a gallery. type 1 opens the package whose id is in target, type 0 opens
 * target as a web page.
 */
public class GalleryImageModel implements Serializable {

    private int rollimgid;

    private String rollimgurl;

    private String title;

    private String description;

    /**
     * The image's width and height travel with its url, so a view can be sized before the image
     * loads.
     */
    private int imgwidth;

    private int imgheight;

    /**
     * type picks how target is read, so the two fields must always be set together.
     */
    private int type;

    /**
     * target stays a String even when it holds a package id, so the code that reads it converts
     * it.
     */
    private String target;

    public int getRollimgid() {
        return rollimgid;
    }

    public void setRollimgid(int rollimgid) {
        this.rollimgid = rollimgid;
    }

    public String getRollimgurl() {
        return rollimgurl;
    }

    public void setRollimgurl(String rollimgurl) {
        this.rollimgurl = rollimgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImgwidth() {
        return imgwidth;
    }

    public void setImgwidth(int imgwidth) {
        this.imgwidth = imgwidth;
    }

    public int getImgheight() {
        return imgheight;
    }

    public void setImgheight(int imgheight) {
        this.imgheight = imgheight;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
