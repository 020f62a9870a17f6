/*
 * Binds a list of CardModel entries to grid cells and manages downloading each card's full-size
 * image. getView loads the thumbnail through Universal Image Loader; when it arrives, the disk
 * cache is checked for the original image to set is_download and show or hide the download icon.
 * Tapping the thumbnail opens CardMakeActivity if the original is cached and otherwise calls
 * downImage. Tapping the download icon always calls downImage. downImage treats a visible progress
 * text as "already downloading": it either starts loadImage, whose listeners drive the progress
 * views and write is_download back into the model, or cancels the task and drops the cached file.
 */
package com.pelmedex.impression.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.activity.CardMakeActivity;
import com.pelmedex.impression.model.CardModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class CardGridAdapter extends BaseAdapter {

    private List<CardModel> cardModels;
    private Activity context;

    public CardGridAdapter(Activity context, List<CardModel> cardModels) {
        this.context = context;
        this.cardModels = cardModels;
    }

    @Override
    public int getCount() {
        return cardModels.size();
    }

    @Override
    public Object getItem(int position) {

        return cardModels.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is only the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new cell stores its ViewHolder in the view's tag, and a recycled cell reads it back,
        // so findViewById runs once per inflated cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_gv_item, null);
            holder = new ViewHolder();

            holder.iv_card_item = (ImageView) convertView.findViewById(R.id.iv_card_item_image);
            holder.pb_card_item = (ProgressBar) convertView.findViewById(R.id.pb_card_item);
            holder.tv_card_item_progress = (TextView) convertView.findViewById(R.id.tv_card_item_progress);
            holder.iv_card_item_download = (ImageView) convertView.findViewById(R.id.iv_card_item_download);
            holder.rl_card_item_download = (RelativeLayout) convertView.findViewById(R.id.rl_card_item_download);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both progress views are reset on every bind, so a recycled cell never shows the previous
        // row's download. downImage reads tv_card_item_progress visibility as its in-progress
        // flag, so this reset also clears that flag for the new row.
        holder.pb_card_item.setVisibility(View.INVISIBLE);
        holder.tv_card_item_progress.setVisibility(View.INVISIBLE);

        final CardModel cardModel = cardModels.get(position);

        // The overlay holding the download icon stays hidden while the thumbnail loads or after it
        // fails. It is shown once the thumbnail completes or the load is cancelled.
        ImageLoader.getInstance().displayImage(cardModel.getThumb_img_url(), holder.iv_card_item, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.rl_card_item_download.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.rl_card_item_download.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.rl_card_item_download.setVisibility(View.VISIBLE);

                // 缩略图加载完成之后，根据原始图片的url来判断此图片是否已下载，并相应的设置下载状态和是否显示下载按钮。
                File file = ImageLoader.getInstance().getDiskCache().get(cardModel.getOriginal_img_url());
                // is_download is recomputed from the disk cache every time the thumbnail finishes.
                // A cached original removed by downImage's cancel path therefore turns the flag
                // back to false on the next bind.
                if (file.exists()) {
                    cardModel.setIs_download(true);
                } else {
                    cardModel.setIs_download(false);
                }

                // Once the original is cached the download icon is hidden, and only the thumbnail
                // tap remains, which opens the editor.
                if (cardModel.isIs_download()) {
                    holder.iv_card_item_download.setVisibility(View.INVISIBLE);
                } else {
                    holder.iv_card_item_download.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.rl_card_item_download.setVisibility(View.VISIBLE);
            }
        });

        // 设置图片的点击监听。
        holder.iv_card_item.setOnClickListener(new CARD_OnClickListener(cardModel, holder));
        // 设置图片下载的监听。
        holder.iv_card_item_download.setOnClickListener(new IV_CARD_OnClickListener(cardModel, holder));

        return convertView;
    }

    // 下载按钮的点击监听。
    public class IV_CARD_OnClickListener implements View.OnClickListener {

        /**
         * The holder and model are captured when the cell is bound, and a later bind replaces the
         * listener. A click therefore always acts on the row the cell currently shows.
         */
        private ViewHolder viewHolder;
        private CardModel cardModel;

        public IV_CARD_OnClickListener(CardModel cardModel, ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
            this.cardModel = cardModel;
        }

        @Override
        public void onClick(View v) {
            downImage(cardModel, viewHolder);
        }
    }

    // 大图点击监听。
    public class CARD_OnClickListener implements View.OnClickListener {

        private ViewHolder viewHolder;
        private CardModel cardModel;

        public CARD_OnClickListener(CardModel cardModel, ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
            this.cardModel = cardModel;
        }

        @Override
        public void onClick(View v) {
            // is_download is set either by the thumbnail check in getView or by
            // MyImageDownloadListioner, so a card opens in the editor only after its original is
            // known to be cached.
            if (cardModel.isIs_download()) {
                Intent intent = new Intent();
                intent.setClass(context, CardMakeActivity.class);
                // The whole model travels to CardMakeActivity as an extra under the key
                // "cardModel".
                intent.putExtra("cardModel", cardModel);
                context.startActivity(intent);
            } else {
                downImage(cardModel, viewHolder);
            }
        }
    }

    /**
     * Every call builds fresh listeners bound to this holder and model. The first tap starts a
     * download, and a tap while the progress text is visible cancels it.
     */
    public void downImage(CardModel cardModel, ViewHolder viewHolder) {
        String url = cardModel.getOriginal_img_url();
        MyImageDownloadListioner myImageDownloadListioner = new MyImageDownloadListioner(viewHolder, cardModel);
        MyImageLoadingProgressListener myImageLoadingProgressListener = new MyImageLoadingProgressListener(viewHolder);
        if (viewHolder.tv_card_item_progress.getVisibility() == View.INVISIBLE) {
            // No target size or display options are passed, so the result reaches the app only
            // through the two listeners.
            ImageLoader.getInstance().loadImage(url, null, null, myImageDownloadListioner, myImageLoadingProgressListener);
        } else {
            // 正在下载时再次点击：取消任务并清除缓存的原图。
            // loadImage runs the download for a view-less target whose id is the url, so a target
            // with the same url cancels it.
            ImageLoader.getInstance().cancelDisplayTask(new NonViewAware(url, new ImageSize(0, 0), ViewScaleType.CROP));
            // Removing the original from the disk cache means the next thumbnail completion finds
            // no file and leaves is_download false.
            ImageLoader.getInstance().getDiskCache().remove(url);
            // The views are reset here directly instead of waiting for onLoadingCancelled, so the
            // cell shows the download icon again at once.
            viewHolder.pb_card_item.setVisibility(View.INVISIBLE);
            viewHolder.tv_card_item_progress.setVisibility(View.INVISIBLE);
            viewHolder.iv_card_item_download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 把图片下载进度装换成百分比。
     */
    public String myPercent(int y, int z) {
        // Example: 512 of 2048 bytes gives 0.25, which "##%" formats as "25%"; 1 of 3 gives "33%".
        // Because the division is in floating point, a total of 0 gives infinity or NaN rather
        // than an exception.
        double baiy = y * 1.0; // 乘以1.0是为了消除精度损失。
        double baiz = z * 1.0;
        double fen = baiy / baiz;
        DecimalFormat df1 = new DecimalFormat("##%");
        return df1.format(fen);
    }

    /**
     * Only the percentage text changes here; the download listener sets which progress views are
     * visible.
     */
    public class MyImageLoadingProgressListener implements ImageLoadingProgressListener {

        private ViewHolder viewHolder;

        public MyImageLoadingProgressListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // current and total are the bytes received so far and the full size reported for the
            // download.
            viewHolder.tv_card_item_progress.setText(myPercent(current, total));
        }
    }

    public class MyImageDownloadListioner implements ImageLoadingListener {
        private ViewHolder viewHolder;
        private CardModel cardModel;

        public MyImageDownloadListioner(ViewHolder viewHolder, CardModel cardModel) {
            this.viewHolder = viewHolder;
            this.cardModel = cardModel;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Making the progress text visible marks the cell as downloading, so the next tap on
            // it goes to the cancel branch of downImage.
            viewHolder.pb_card_item.setVisibility(View.VISIBLE);
            viewHolder.tv_card_item_progress.setVisibility(View.VISIBLE);
            viewHolder.iv_card_item_download.setVisibility(View.INVISIBLE);
            viewHolder.tv_card_item_progress.setText("0%");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            viewHolder.pb_card_item.setVisibility(View.INVISIBLE);
            viewHolder.tv_card_item_progress.setVisibility(View.INVISIBLE);
            viewHolder.iv_card_item_download.setVisibility(View.VISIBLE);
            // With is_download false, a later tap on the thumbnail goes back to downImage instead
            // of opening the editor.
            cardModel.setIs_download(false);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            viewHolder.pb_card_item.setVisibility(View.INVISIBLE);
            viewHolder.tv_card_item_progress.setVisibility(View.INVISIBLE);
            viewHolder.iv_card_item_download.setVisibility(View.INVISIBLE);
            // The flag is set before the Intent is built, so the model passed to CardMakeActivity
            // already carries true.
            cardModel.setIs_download(true);

            // A finished download opens the editor straight away, with no second tap needed.
            Intent intent = new Intent();
            intent.setClass(context, CardMakeActivity.class);
            intent.putExtra("cardModel", cardModel);
            context.startActivity(intent);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            viewHolder.pb_card_item.setVisibility(View.INVISIBLE);
            viewHolder.tv_card_item_progress.setVisibility(View.INVISIBLE);
            viewHolder.iv_card_item_download.setVisibility(View.VISIBLE);
            // As on failure, the model is left not downloaded and the download icon is shown again
            // so the user can retry.
            cardModel.setIs_download(false);
        }
    }

    // 每个 Item 显示的布局。
    private static class ViewHolder {
        ImageView iv_card_item;
        ProgressBar pb_card_item;
        TextView tv_card_item_progress;
        ImageView iv_card_item_download;
        /**
         * rl_card_item_download is the overlay that the thumbnail listener toggles as a whole.
         * iv_card_item_download inside it is toggled by download state.
         */
        RelativeLayout rl_card_item_download;
    }

}
