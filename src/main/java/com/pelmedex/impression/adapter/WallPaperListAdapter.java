/*
 * Binds WallpaperModel items to plain ImageView cells that fill the column width and crop the
 * thumbnail to fit. Each thumbnail is loaded from thumb_img_url through the shared ImageLoader. No
 * holder is needed, because the cell is the image view itself.
 */
package com.pelmedex.impression.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.model.WallpaperModel;
import com.pelmedex.impression.utils.BaseDisplayManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Grid of wallpaper thumbnails, each cell a fixed-height picture.
 */
public class WallPaperListAdapter extends BaseAdapter {

    /**
     * The cell height is given in dp and turned into pixels for the activity's screen by
     * BaseDisplayManager.dip2px, so cells keep the same physical height on every density.
     */
    private static final float CELL_HEIGHT_DP = 180f;

    private Activity activity;
    private List<WallpaperModel> wallpaperModels;

    /**
     * RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops alpha. default_pic shows
     * while a thumbnail loads, and results are cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.default_pic)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    public WallPaperListAdapter(Activity activity, List<WallpaperModel> wallpaperModels) {
        this.activity = activity;
        this.wallpaperModels = wallpaperModels;
    }

    @Override
    public int getCount() {
        return wallpaperModels.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpaperModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell only ever comes from this method, which returns nothing but ImageView,
        // so the cast holds. A null means a new cell has to be built.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // AbsListView.LayoutParams is the type a grid expects from its children. The width
            // follows the column and the height is fixed at CELL_HEIGHT_DP.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    BaseDisplayManager.dip2px(activity, CELL_HEIGHT_DP)));
        }
        // The thumbnail is loaded on every bind, so a recycled view is pointed at the new
        // position's image.
        ImageLoader.getInstance().displayImage(wallpaperModels.get(position).getThumb_img_url(), imageView, options);
        return imageView;
    }
}
