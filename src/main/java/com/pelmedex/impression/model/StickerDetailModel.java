/*
 * Aggregates the data for one sticker package: its title, description, download count and
 * thumbnail URL, the author's name, group and sex, the sticker image URLs and the illustration
 * banners. StickerDetailPaerser creates an empty instance and fills it section by section. It sets
 * the scalar fields through setters and adds to the two lists through their getters.
 */
package com.pelmedex.impression.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerDetailModel implements Serializable {

    private String group_id;/* 贴纸组id*/
    private String title;/* 贴纸标题*/
    private String content;/* 描述*/
    private int download_num;/* 下载次数*/
    private String author_name;/*作者名字*/
    private String author_group;/*作者组别*/
    private String sex;/*作者性别*/
    private String thumbnaiurl;/* 缩略图url*/

    /**
     * Both lists are created at construction and have no setters, so the getters always return
     * these same list objects. The parser adds to them in place, and a list is empty, not null,
     * when its JSON array is empty.
     */
    private List<String> sticker_url_list = new ArrayList<>();

    private List<BannerModel> bannerModelList = new ArrayList<>();

    public StickerDetailModel() {
    }

    public String getThumbnaiurl() {
        return thumbnaiurl;
    }

    public void setThumbnaiurl(String thumbnaiurl) {
        this.thumbnaiurl = thumbnaiurl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDownload_num() {
        return download_num;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getAuthor_group() {
        return author_group;
    }

    public void setAuthor_group(String author_group) {
        this.author_group = author_group;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public List<String> getSticker_url_list() {
        return sticker_url_list;
    }

    public List<BannerModel> getBannerModelList() {
        return bannerModelList;
    }
}
