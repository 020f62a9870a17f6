/*
 * Fills each list row with one sticker group: its title, text, a thumbnail loaded through
 * Universal Image Loader, a "new" mark and a download button. getView reuses rows through a
 * ViewHolder and clears any progress views left from the last binding. For a group not yet
 * downloaded, it looks up a running download by group id in the StickerGroupManager singleton. If
 * one exists, the row's listener joins it; otherwise a click fetches the group's detail and starts
 * the download. Listeners draw only while their row still shows their group, and the manager's
 * download map, keyed by group id, decides which listener counts a success or reports a failure.
 */
package com.pelmedex.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.impression.R;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.manager.StickerImageDownLoadManger;
import com.pelmedex.impression.model.MyStickerGroup;
import com.pelmedex.impression.model.StickerDetailModel;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.List;

public class StickerGroupListAdapter extends BaseAdapter {

    private Context context;
    private List<StickerGroupModel> stickerGroupModels;
    /**
     * Images are scaled to exactly fit the view and decoded as RGB_565, which uses 2 bytes per
     * pixel and has no alpha. The default_pic drawable shows while loading, and results are cached
     * both in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_pic)
            .cacheOnDisk(true).cacheInMemory(true).build();

    /**
     * Only the reference is stored, so the caller's later changes to the list appear after
     * notifyDataSetChanged.
     */
    public StickerGroupListAdapter(Context context, List<StickerGroupModel> stickerGroupModels) {
        this.context = context;
        this.stickerGroupModels = stickerGroupModels;

    }

    @Override
    public int getCount() {
        return stickerGroupModels.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerGroupModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a group when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            // The view is inflated without a parent, so the layout_ attributes on the item
            // layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.sticker_group_listview_item, null);
            holder = new ViewHolder();
            holder.iv_list_group_emoji_thumb = (ImageView) convertView
                    .findViewById(R.id.iv_list_group_emoji_thumb);

            holder.iv_list_group_emoji_isnew = (ImageView) convertView
                    .findViewById(R.id.iv_list_group_emoji_isnew);
            holder.tv_list_group_emoji_title = (TextView) convertView
                    .findViewById(R.id.tv_list_group_emoji_title);

            holder.tv_list_group_emoji_content = (TextView) convertView
                    .findViewById(R.id.tv_list_group_emoji_content);
            holder.pb_card_item = (ProgressBar) convertView.findViewById(R.id.pb_card_item);

            holder.tv_card_item_progress = (TextView) convertView.findViewById(R.id.tv_card_item_progress);

            holder.iv_card_item_download = (ImageView) convertView.findViewById(R.id.iv_card_item_download);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StickerGroupModel stickerGroupModel = stickerGroupModels.get(position);
        // Stored on every bind, not only on inflate, so that download listeners can tell whether
        // this row was reused for another group.
        holder.stickerGroupModel = stickerGroupModel;

        holder.tv_list_group_emoji_title.setText(stickerGroupModel.getTitle());
        holder.tv_list_group_emoji_content.setText(stickerGroupModel.getContent());
        // The loader binds the request to the ImageView, so a recycled row's earlier request does
        // not overwrite the new thumbnail.
        ImageLoader.getInstance().displayImage(stickerGroupModel.getThumb_url(), holder.iv_list_group_emoji_thumb, options);

        if (stickerGroupModel.isIs_new()) {
            holder.iv_list_group_emoji_isnew.setVisibility(View.VISIBLE);
        } else {
            holder.iv_list_group_emoji_isnew.setVisibility(View.INVISIBLE);
        }

        // A recycled row may still show another group's download progress.
        holder.pb_card_item.setVisibility(View.INVISIBLE);
        holder.tv_card_item_progress.setVisibility(View.INVISIBLE);
        holder.iv_card_item_download.setVisibility(View.VISIBLE);

        // A downloaded group gets a finished icon and a button that does not take clicks, and no
        // listener is made.
        if (stickerGroupModel.isIs_download()) {
            holder.iv_card_item_download.setClickable(false);
            holder.iv_card_item_download.setImageResource(R.drawable.ic_sticker_download_finish);
        } else {
            holder.iv_card_item_download.setImageResource(R.drawable.selec_bt_sticker_download);
            holder.iv_card_item_download.setClickable(true);
            // A final copy lets the listener below capture the holder. The listener draws only
            // while the row still shows its group, as rows are recycled during a download.
            final ViewHolder holder1 = holder;
            // One listener serves both cases below: joining a running download, or being handed to
            // a new one on click.
            final StickerImageDownLoadManger.ImageDownLoadListener imageDownLoadListener = new StickerImageDownLoadManger.ImageDownLoadListener() {

                @Override
                public void Onloading(int progress, int total_size) {// 下载中
                    // This compares references, not equals, so it asks whether the row still holds
                    // this exact model instance.
                    if (holder1.stickerGroupModel != stickerGroupModel) {
                        return;
                    }
                    holder1.iv_card_item_download.setClickable(false);
                    holder1.iv_card_item_download.setVisibility(View.INVISIBLE);
                    holder1.pb_card_item.setVisibility(View.VISIBLE);
                    holder1.tv_card_item_progress.setVisibility(View.VISIBLE);
                    // For example, progress 30 of total 120 gives 0.25, which is shown as "25%".
                    holder1.tv_card_item_progress.setText(myPercent(progress, total_size));
                }

                @Override
                public void OnSuccess() {// 成功
                    if (holder1.stickerGroupModel == stickerGroupModel) {
                        holder1.pb_card_item.setVisibility(View.INVISIBLE);
                        holder1.tv_card_item_progress.setVisibility(View.INVISIBLE);
                        holder1.iv_card_item_download.setClickable(false);
                        holder1.iv_card_item_download.setImageResource(R.drawable.ic_sticker_download_finish);
                        holder1.iv_card_item_download.setVisibility(View.VISIBLE);
                    }
                    // The model is marked even when the row now shows another group, so the next
                    // bind of this group draws it as finished.
                    stickerGroupModel.setIs_download(true);
                    // Every listener of the download hears this; only the first, which still
                    // finds it in the map, counts it.
                    if (!StickerGroupManager.getInstance().getStickerImageDownLoadMangerMap().containsKey(stickerGroupModel.getId())) {
                        return;
                    }
                    // The server result is ignored; the local count below is raised either way.
                    StickerGroupManager.getInstance().addOneEmojiUsed(context, stickerGroupModel.getId(), new BaseManager.DataCallback<Integer>() {
                        @Override
                        public void processData(Integer result, boolean success) {
                            

                        }
                    });

                    // The cached copy of the group, when there is one, gets its use count raised
                    // by one so that it agrees with the server.
                    StickerGroupModel tempStickerGroupModel = StickerGroupManager.getInstance().getCacheStickerGroupMap().get(stickerGroupModel.getId());
                    if (tempStickerGroupModel != null) {
                        tempStickerGroupModel.setNumber_use(tempStickerGroupModel.getNumber_use() + 1);
                    }
                    // The removal comes after the counting, so every later listener of the same
                    // download returns at the check above.
                    StickerGroupManager.getInstance().getStickerImageDownLoadMangerMap().remove(stickerGroupModel.getId());

                }

                @Override
                public void OnFail() {// 失败
                    // Only the first listener, which still finds the download in the map, tells the
                    // user and drops it, so the group can be downloaded again. The redraw gives the
                    // rows their download button back.
                    if (StickerGroupManager.getInstance().getStickerImageDownLoadMangerMap().remove(stickerGroupModel.getId()) != null) {
                        Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    // Redrawing every row rebinds this group. Its is_download flag is still false
                    // and the map no longer holds the download, so getView sets up a fresh click
                    // handler.
                    notifyDataSetChanged();
                }
            };

            // A non-null result means a download for this group id is still running, perhaps
            // started from an earlier binding of this or another row.
            StickerImageDownLoadManger stickerImageDownLoadManger = StickerGroupManager.getInstance().getStickerImageDownLoadManger(stickerGroupModel.getId());
            if (stickerImageDownLoadManger != null) {
                stickerImageDownLoadManger.addImageDownLoadListener(imageDownLoadListener);
                // A recycled row's button must not start the download of the group it showed before.
                holder.iv_card_item_download.setOnClickListener(null);
            } else {
                holder.iv_card_item_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i("StickerGroupListAdapter", "被点击的position" + position);
                        // The detail request is made for this group with true as its last
                        // argument. If it fails or returns null, nothing starts and the button
                        // stays as it is.
                        StickerGroupManager.getInstance().getStickerDetail(context, new BaseManager.DataCallback<StickerDetailModel>() {
                            @Override
                            public void processData(StickerDetailModel result, boolean success) {
                                if (result != null && success) {
                                    MyStickerGroup myStickerGroup = new MyStickerGroup();
                                    // The download list is built from the detail's sticker URLs,
                                    // plus the list model's id, thumbnail, title, size and author.
                                    myStickerGroup.getImage_urls().addAll(result.getSticker_url_list());
                                    myStickerGroup.setId(stickerGroupModel.getId());
                                    myStickerGroup.setThumb_img_url(stickerGroupModel.getThumb_url());
                                    myStickerGroup.setTitle(stickerGroupModel.getTitle());
                                    myStickerGroup.setThumb_img_height(stickerGroupModel.getThumb_img_height());
                                    myStickerGroup.setThumb_img_width(stickerGroupModel.getThumb_img_width());
                                    myStickerGroup.setAuthor_id(stickerGroupModel.getAuthorid());
                                    StickerGroupManager.getInstance().downLoadImages(myStickerGroup, imageDownLoadListener);
                                }
                            }
                        }, stickerGroupModel, true);
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * The ratio y/z is formatted as a whole percent; the "%" pattern multiplies by 100. For
     * example, 1 of 3 gives 0.333, shown as "33%". A zero total makes the division non-finite, so
     * no number between 0 and 100 comes out.
     */
    public String myPercent(int y, int z) {
        double baiy = y * 1.0;
        double baiz = z * 1.0;
        double fen = baiy / baiz;
        DecimalFormat df1 = new DecimalFormat("##%");
        return df1.format(fen);
    }

    /**
     * Holds the row's views, looked up once on inflate and kept as the row's tag, so rebinding a
     * reused row needs no findViewById calls.
     */
    static class ViewHolder {

        ImageView iv_list_group_emoji_thumb;
        ImageView iv_list_group_emoji_isnew;
        TextView tv_list_group_emoji_title;
        TextView tv_list_group_emoji_content;
        ProgressBar pb_card_item;
        ImageView iv_card_item_download;
        TextView tv_card_item_progress;
        // The group the row shows now.
        StickerGroupModel stickerGroupModel;

    }

}
