/*
 * Lists the user's downloaded sticker groups with a title and thumbnail per row. Each row shows
 * either a sort handle or a remove button, chosen by the is_sort flag given at construction.
 * deleteItem and insert change the data through StickerGroupManager and then call
 * notifyDataSetChanged so every row is rebound. insert also takes the moved item out of the
 * adapter's own list before handing it to the manager at its new index.
 */
package com.pelmedex.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.model.MyStickerGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyStickerGroupListAdapter extends BaseAdapter {

    private List<MyStickerGroup> stickerGroupModels;
    private Context context;
    /**
     * No method here changes is_sort, so the chosen mode (sorting or removing) lasts for the
     * adapter's lifetime.
     */
    private boolean is_sort;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    public MyStickerGroupListAdapter(Context context, List<MyStickerGroup> stickerGroupModels, boolean is_sort) {
        this.context = context;
        this.stickerGroupModels = stickerGroupModels;
        this.is_sort = is_sort;
    }

    @Override
    public int getCount() {
        return stickerGroupModels.size();
    }

    /**
     * getItem returns MyStickerGroup rather than Object, which lets insert use the result without
     * a cast.
     */
    @Override
    public MyStickerGroup getItem(int position) {
        return stickerGroupModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_sticker_group_listview_item, null);

            viewHolder = new ViewHolder();

            viewHolder.iv_list_group_emoji_thumb = (ImageView) convertView.findViewById(R.id.iv_list_group_emoji_thumb); // 分组后面的图片
            viewHolder.tv_list_group_emoji_title = (TextView) convertView.findViewById(R.id.tv_list_group_emoji_title); // 分组标题

            viewHolder.bt_rm_sticker_group = (TextView) convertView.findViewById(R.id.bt_rm_sticker_group);
            viewHolder.bt_sort_sticker_group = (TextView) convertView.findViewById(R.id.bt_sort_sticker_group);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both buttons are set on every bind so a recycled row always matches the current mode.
        // INVISIBLE keeps the hidden button's space in the layout.
        if (is_sort) {
            viewHolder.bt_sort_sticker_group.setVisibility(View.VISIBLE);
            viewHolder.bt_rm_sticker_group.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.bt_sort_sticker_group.setVisibility(View.INVISIBLE);
            viewHolder.bt_rm_sticker_group.setVisibility(View.VISIBLE);
        }

        // 获取每一条Model。
        MyStickerGroup stickerGroupModel = stickerGroupModels.get(position);

        // 设置每一个表情分组的标题。
        viewHolder.tv_list_group_emoji_title.setText(stickerGroupModel.getTitle());

        // Unlike the emoji group list, these options set no image to show while loading.
        ImageLoader.getInstance().displayImage(stickerGroupModel.getThumb_img_url(), viewHolder.iv_list_group_emoji_thumb, options);

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_list_group_emoji_thumb;
        TextView tv_list_group_emoji_title;
        TextView bt_rm_sticker_group;
        TextView bt_sort_sticker_group;
    }

    /**
     * The position is handed straight to the manager, and this adapter does not touch its own list
     * here. notifyDataSetChanged then rebinds the rows.
     */
    public void deleteItem(int position) {
        StickerGroupManager.getInstance().deleteOneDownLoadStickerGroup(position);
        notifyDataSetChanged();
    }

    public void insert(int from, int to) {
        // When from equals to, nothing is changed and no refresh happens.
        if (from != to) {
            MyStickerGroup item = getItem(from);
            // item is a MyStickerGroup, not an int, so this calls List.remove(Object) and drops
            // the first element equal to it.
            stickerGroupModels.remove(item);
            // The removal above happens before the manager is asked to place the item at index to.
            // Example: moving from 0 to 2 takes the first group out, then asks for it at position
            // 2.
            StickerGroupManager.getInstance().addOneDownloadStickerGroup(to, item);
            notifyDataSetChanged();
        }
    }

}
