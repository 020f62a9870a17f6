/*
 * Extends ImageModel with a card's default text and the box where that text can be edited, given
 * as top and left offsets plus a width and a height. CardPaerser fills these from the card list
 * JSON, storing Origin_x as margin2left and Origin_y as margin2top.
 */
package com.pelmedex.impression.model;

public class CardModel extends ImageModel {

    private String default_text;/*默认text*/
    /**
     * The offsets and box size are float here, but CardPaerser reads them with getInt, so parsed
     * values arrive as whole numbers.
     */
    private float margin2top;/*text距离顶部高度*/
    private float margin2left;/*text距离左边的距离*/
    private float editview_text_width;/*可编辑text宽*/
    private float editview_text_heigh;/*可编辑text高度*/

    public CardModel() {
    }

    public String getDefault_text() {
        return default_text;
    }

    public void setDefault_text(String default_text) {
        this.default_text = default_text;
    }

    public float getMargin2top() {
        return margin2top;
    }

    public void setMargin2top(float margin2top) {
        this.margin2top = margin2top;
    }

    public float getMargin2left() {
        return margin2left;
    }

    public void setMargin2left(float margin2left) {
        this.margin2left = margin2left;
    }

    public float getEditview_text_width() {
        return editview_text_width;
    }

    public void setEditview_text_width(float editview_text_width) {
        this.editview_text_width = editview_text_width;
    }

    public float getEditview_text_heigh() {
        return editview_text_heigh;
    }

    public void setEditview_text_heigh(float editview_text_heigh) {
        this.editview_text_heigh = editview_text_heigh;
    }
}
