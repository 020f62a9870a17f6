/*
 * Binds a list of image urls, one per cell, loading each into the cell's iv_sticker view through
 * the shared ImageLoader. getItem returns the url string itself, and the item id is just the
 * position.
 */
package com.pelmedex.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmedex.impression.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Sticker cells: a page of the composer's panel (files of a downloaded group) or a group's grid in
 * the shop.
 */
public class StickerGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;

    /**
     * Full ARGB_8888 keeps each sticker's alpha channel. Images are cached in memory and on disk,
     * and no loading image is set.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    public StickerGridViewAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell is inflated. A recycled one is reused and simply gets the url for its
        // new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_sticker_image, null);
        }
        // No holder is kept, so the image view is looked up again on every bind.
        ImageLoader.getInstance().displayImage(urls.get(position), (ImageView) convertView.findViewById(R.id.iv_sticker), options);
        return convertView;
    }
}
