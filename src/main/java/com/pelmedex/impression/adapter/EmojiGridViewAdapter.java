/*
 * Binds a list of EmojiModel items to grid cells. Each cell's image is loaded from emoji_url
 * through the shared ImageLoader, and its background colour comes from the single selection index
 * that setSelection changes. Because every bind recolours the cell, a change of selection only
 * needs a redraw, not new views.
 */
package com.pelmedex.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmedex.impression.R;
import com.pelmedex.impression.model.EmojiModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Grid of a package's emojis; the selected cell gets the select colour behind it.
 */
public class EmojiGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<EmojiModel> emojiModels;

    /**
     * -1 matches no position, so no cell is marked until setSelection is called.
     */
    private int selection = -1;

    /**
     * Each emoji is scaled exactly to its view in 16-bit RGB_565 and shows default_pic while
     * loading. It is cached in memory and on disk, so scrolling back to it reuses the cached copy.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.default_pic)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    public EmojiGridViewAdapter(Context context, List<EmojiModel> emojiModels) {
        this.context = context;
        this.emojiModels = emojiModels;
    }

    @Override
    public int getCount() {
        return emojiModels.size();
    }

    @Override
    public Object getItem(int position) {
        return emojiModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells use the my_sticker_image layout and the holder type of MyStickerHListViewAdapter.
        // The holder is stored as the view's tag, so a recycled cell skips the findViewById
        // lookups.
        MyStickerHListViewAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_sticker_image, null);
            viewHolder = new MyStickerHListViewAdapter.ViewHolder();
            viewHolder.my_sticker = (ImageView) convertView.findViewById(R.id.iv_sticker);
            viewHolder.ll_sticker_bg = (LinearLayout) convertView.findViewById(R.id.ll_sticker_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyStickerHListViewAdapter.ViewHolder) convertView.getTag();
        }
        // Example: after setSelection(2), position 2 gets my_sticker_select_color and every other
        // position gets the default colour. That includes recycled views that last showed position
        // 2.
        int color = position == selection ? R.color.my_sticker_select_color : R.color.my_sticker_default_color;
        viewHolder.ll_sticker_bg.setBackgroundColor(context.getResources().getColor(color));
        // This is called on every bind, recycled cells included, so the loader replaces whatever
        // image the reused view last held.
        ImageLoader.getInstance().displayImage(emojiModels.get(position).getEmoji_url(), viewHolder.my_sticker, options);
        return convertView;
    }

    /**
     * Marks the chosen emoji and redraws the grid so the old mark goes.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }
}
