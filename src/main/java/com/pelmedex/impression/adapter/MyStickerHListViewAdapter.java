/*
 * Backs a horizontal strip of sticker-group thumbnails, with one extra cell at the end that shows
 * a settings button. One position can be highlighted: setSelec_item stores the index and rebinds
 * every cell, and each cell then paints the default or the selected background colour. The
 * settings cell always ends up with its own selector background instead.
 */
package com.pelmedex.impression.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmedex.impression.R;
import com.pelmedex.impression.model.MyStickerGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyStickerHListViewAdapter extends BaseAdapter {
    private List<MyStickerGroup> myStickerGroups;

    /**
     * RGB_565 keeps the thumbnails' colour at two bytes per pixel.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    /**
     * -1 means no cell is highlighted, since no position is negative.
     */
    private int selec_item = -1;

    public MyStickerHListViewAdapter(List<MyStickerGroup> myStickerGroups) {
        this.myStickerGroups = myStickerGroups;
    }


    @Override
    public int getCount() {
        // The extra count is for the trailing settings cell. With 3 groups the count is 4, and
        // position 3 is the button.
        return myStickerGroups.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below myStickerGroups.size() hold a group. The settings cell's position
        // has no entry in the list.
        return myStickerGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // No Context is stored, so the parent's context is used for inflating and for colours.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_sticker_image, null);

            viewHolder = new ViewHolder();

            viewHolder.my_sticker = (ImageView) convertView.findViewById(R.id.iv_sticker);
            viewHolder.ll_sticker_bg = (LinearLayout) convertView.findViewById(R.id.ll_sticker_bg);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The colour is chosen first and then overridden for the settings cell below. With 3
        // groups and selec_item 3, cell 3 gets the selected colour, which the selector drawable
        // then replaces.
        if (position != selec_item) {
            viewHolder.ll_sticker_bg.setBackgroundColor(parent.getContext().getResources().getColor(R.color.my_sticker_default_color));
        } else {
            viewHolder.ll_sticker_bg.setBackgroundColor(parent.getContext().getResources().getColor(R.color.my_sticker_select_color));
        }

        // 最后一项是设置按钮。
        if (position == myStickerGroups.size()) {
            viewHolder.my_sticker.setImageResource(R.drawable.icon_btn_mysticker_set);
            viewHolder.ll_sticker_bg.setBackgroundResource(R.drawable.selector_sticker_add_bt_bg);
        } else {
            ImageLoader.getInstance().displayImage(myStickerGroups.get(position).getThumb_img_url(), viewHolder.my_sticker, options);
        }
        return convertView;
    }

    public static class ViewHolder {
        public LinearLayout ll_sticker_bg;
        public ImageView my_sticker;
    }

    public void setSelec_item(int selec_item) {
        this.selec_item = selec_item;
        // Every cell is rebound, so the previously highlighted cell returns to the default colour
        // in the same pass.
        notifyDataSetChanged();
    }
}
