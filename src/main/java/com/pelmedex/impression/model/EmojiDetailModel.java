/*
 * Holds a package's author fields next to its emoji list, all filled through the setters. Being
 * Serializable, it can be put into a Bundle or an Intent extra whole.
 */
package com.pelmedex.impression.model;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one emoji package as built by EmojiDetailPaerser: its emojis and its author.
 */
public class EmojiDetailModel implements Serializable {

    private String name;/*作者名字*/

    private String group;/*作者组别*/

    private String sex;/*作者性别*/

    /**
     * The package's emojis in the order they were set. This stays null until setEmojiModelList is
     * called.
     */
    private List<EmojiModel> emojiModelList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public List<EmojiModel> getEmojiModelList() {
        return emojiModelList;
    }

    public void setEmojiModelList(List<EmojiModel> emojiModelList) {
        this.emojiModelList = emojiModelList;
    }
}
