/*
 * Fills a list with one row per EmojiGroupModel: a title, a content text, a thumbnail and a marker
 * image that shows only for groups flagged as new. Rows are recycled through a ViewHolder kept in
 * each view's tag, and every thumbnail is loaded by Universal Image Loader using one options
 * object shared by all rows.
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
import com.pelmedex.impression.model.EmojiGroupModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class EmojiGroupListAdapter extends BaseAdapter {

    private List<EmojiGroupModel> emojiGroupModels;
    private Context context;
    /**
     * The options are built once per adapter and reused for every row. Images are scaled exactly
     * to the view, decoded as RGB_565, and cached in memory and on disk. A placeholder shows while
     * each image loads.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.default_pic)  // 加载过程中显示此图。
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    public EmojiGroupListAdapter(Context context, List<EmojiGroupModel> emojiGroupModels) {
        this.context = context;
        this.emojiGroupModels = emojiGroupModels;
    }

    @Override
    public int getCount() {
        return emojiGroupModels.size();
    }

    @Override
    public Object getItem(int position) {
        return emojiGroupModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a newly inflated row looks up its views; a recycled row takes them from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.emoji_group_listview_item, null);

            viewHolder = new ViewHolder();

            viewHolder.iv_list_group_emoji_thumb = (ImageView) convertView.findViewById(R.id.iv_list_group_emoji_thumb); // 分组后面的图片
            viewHolder.iv_list_group_emoji_isnew = (ImageView) convertView.findViewById(R.id.iv_list_group_emoji_isnew);
            viewHolder.tv_list_group_emoji_title = (TextView) convertView.findViewById(R.id.tv_list_group_emoji_title); // 分组标题
            viewHolder.tv_list_group_emoji_content = (TextView) convertView.findViewById(R.id.tv_list_group_emoji_content); // 分组内容

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 获取每一条Model。
        EmojiGroupModel emojiGroupModel = emojiGroupModels.get(position);

        // 设置每一个表情分组的标题和内容。
        viewHolder.tv_list_group_emoji_title.setText(emojiGroupModel.getTitle());
        viewHolder.tv_list_group_emoji_content.setText(emojiGroupModel.getContent());

        // 设置每一个表情分组后面的表情。
        ImageLoader.getInstance().displayImage(emojiGroupModel.getThumb_url(), viewHolder.iv_list_group_emoji_thumb, options);

        // Visibility is set in both branches because a recycled row may still carry the previous
        // group's marker. INVISIBLE keeps the marker's space so the row layout does not shift.
        if (emojiGroupModel.isIs_new()) {
            viewHolder.iv_list_group_emoji_isnew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_list_group_emoji_isnew.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_list_group_emoji_thumb;
        ImageView iv_list_group_emoji_isnew;
        TextView tv_list_group_emoji_title;
        TextView tv_list_group_emoji_content;
    }

}
