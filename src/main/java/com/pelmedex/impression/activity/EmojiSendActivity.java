/*
 * Shows one emoji group: it resolves the group from the launching intent, fetches the group's
 * emoji detail through ImpressionManager, fills a grid, then selects and previews the first emoji.
 * Picking a grid cell calls loadPreviewImage, which updates emojiModel. That field is the current
 * selection, and both send buttons read it. Their listeners are attached in notifyView only after
 * a fetch succeeds. QQ sends go through ShareManager with the disk-cached image file, while WeChat
 * sends build a WXEmojiObject on a background thread; both also report one use through addNum.
 */
package com.pelmedex.impression.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.adapter.EmojiGridViewAdapter;
import com.pelmedex.impression.manager.ImpressionManager;
import com.pelmedex.impression.manager.ShareManager;
import com.pelmedex.impression.model.EmojiDetailModel;
import com.pelmedex.impression.model.EmojiGroupModel;
import com.pelmedex.impression.model.EmojiModel;
import com.pelmedex.impression.model.ShareMessage;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.net.NetUtil;
import com.pelmedex.impression.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 表情发送界面
 */
public class EmojiSendActivity extends BaseActivity {

    private TextView tv_title;
    private TextView tv_emoji_used_num;
    private GridView gv_emojis;
    private EmojiGridViewAdapter emojiGridViewAdapter;
    /**
     * Backing list handed to the adapter in initData. getEmojiDetail appends into this same
     * instance and then calls notifyDataSetChanged, so the list must not be replaced.
     */
    private List<EmojiModel> emojiModelList = new ArrayList<EmojiModel>();
    private Button bt_back,bt_share;
    private Button bt_qq_send;
    private Button bt_wechat_send;
    private EmojiGroupModel emojiGroupModel;
    private GifImageView wv_priview_image;
    private ImageView iv_priview_image;
    private TextView tv_author_name;
    /**
     * Current selection, set only by loadPreviewImage. It stays null until the first preview, and
     * both send listeners skip the send while it is null.
     */
    private EmojiModel emojiModel;
    private LinearLayout ll_content;
    private RelativeLayout main_err_net;
    private ImageView iv_refresh_bt;
    private LinearLayout ll_loading_data;
    private ImageView iv_loading_image;
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_send);
        // initView must run before initData, because initData and getEmojiDetail use the views
        // looked up here.
        initView();
        initData();
    }

    public void initView() {
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_share = (Button) findViewById(R.id.bt_share);
        // The shared title bar's share button is hidden on this screen.
        bt_share.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_emoji_used_num = (TextView) findViewById(R.id.tv_emoji_used_num);
        gv_emojis = (GridView) findViewById(R.id.gv_emojis);
        bt_qq_send = (Button) findViewById(R.id.bt_qq_send);
        bt_wechat_send = (Button) findViewById(R.id.bt_wechat_send);
        wv_priview_image = (GifImageView) findViewById(R.id.wv_priview_image);
        iv_priview_image = (ImageView) findViewById(R.id.iv_priview_image);
        tv_author_name = (TextView) findViewById(R.id.tv_author_name);

        // 返回按钮监听事件
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 加载网络提示
         * */

        ll_content = (LinearLayout) findViewById(R.id.ll_emoji_content);
        main_err_net = (RelativeLayout) findViewById(R.id.main_err_net);
        iv_refresh_bt = (ImageView) findViewById(R.id.iv_refresh_bt);
        ll_loading_data = (LinearLayout) findViewById(R.id.ll_loading_data);
        iv_loading_image = (ImageView) findViewById(R.id.iv_loading_image);

        // The refresh button retries the fetch only when a network is available; otherwise the tap
        // does nothing and the error panel stays.
        iv_refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.isNetworkAvailable(EmojiSendActivity.this)) {

                    getEmojiDetail();

                }
            }
        });

    }
    /**
     * Reports one use of the current emoji. The callback ignores its result, so the usage count in
     * tv_emoji_used_num is not updated here. It needs emojiModel to be non-null, which both
     * callers check first.
     */
    public void addNum(){
        ImpressionManager.getInstance().addOneEmojiUsed(EmojiSendActivity.this, emojiModel.getId(),
                new BaseManager.DataCallback<Integer>() {

                    @Override
                    public void processData(Integer object, boolean isSuccess) {
                    }
                });
    }

    /**
     * Builds the WeChat request id by appending the current time in milliseconds to the type. For
     * example, "emoji" at time 123456 gives "emoji123456"; a null type gives just "123456".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
    /**
     * Sends only when the emoji file is already in ImageLoader's disk cache; otherwise nothing is
     * sent. The work runs on a new thread because reading the file and the synchronous thumbnail
     * load block.
     */
    public void sendToWx() {
        File cacheFile = ImageLoader.getInstance().getDiskCache()
                .get(emojiModel.getEmoji_url()) ;
        if (cacheFile!=null && cacheFile.exists()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    WXEmojiObject emoji = new WXEmojiObject();
                    emoji.emojiData = Util
                            .getBytes(cacheFile.getAbsolutePath());
                    WXMediaMessage msg = new WXMediaMessage(emoji);
                    // The thumbnail is loaded synchronously at 100x100 with the shared options,
                    // then turned into bytes for thumbData.
                    Bitmap bmp1 = ImageLoader.getInstance().loadImageSync(
                            emojiModel.getEmoji_url(), new ImageSize(100, 100), options);
                    msg.thumbData = Util.bmpToByteArray(bmp1, true);
                    msg.title = "冷兔表情分享";
                    msg.description = "冷兔表情";
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.transaction = buildTransaction("emoji");
                    // WXSceneSession targets a chat conversation rather than a public feed.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    // Gets the WeChat SSO handler from the shared Umeng controller's config, keyed
                    // by the WEIXIN request code.
                    UMWXHandler mUMWXHandler = (UMWXHandler) ShareManager.getInstance().getUMController()
                            .getConfig().getSsoHandler(SHARE_MEDIA.WEIXIN.getReqCode());
                    try {
                        // Writes the handler's private mEntity field via reflection and sets its
                        // share content and media to this cached image. Any exception is only
                        // printed, and the request is still sent at the end.
                        Field field = UMWXHandler.class
                                .getDeclaredField("mEntity");
                        field.setAccessible(true);
                        field.set(mUMWXHandler, ShareManager.getInstance()
                                .getUMController().getEntity());

                        mUMWXHandler.mShareContent = "";
                        mUMWXHandler.mShareMedia = new UMImage(
                                EmojiSendActivity.this, cacheFile);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mUMWXHandler.getWXApi().sendReq(req);
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each activity result on to ShareManager, so it receives the results of shares
        // started from this screen.
        ShareManager.getInstance().setonActivityResult(requestCode, resultCode, data);
    }

    public void initData() {
        Bundle data = getIntent().getExtras();
        // A "list" origin carries a serialized EmojiGroupModel. Any other origin carries only
        // "group_id", so a bare group holding just that id is built. is_from_list travels with the
        // group into the detail request.
        if(data.getString("from_where").equals("list")){
            emojiGroupModel = (EmojiGroupModel) data.getSerializable("EmojiGroupModel");
            is_from_list = true;
        }else{
            emojiGroupModel = new EmojiGroupModel();
            emojiGroupModel.setId(data.getInt("group_id"));
            is_from_list = false;
        }

        // The group is null only when a "list" launch lacks the serialized extra. In that case
        // nothing is loaded, but QQ SSO is still set up below.
        if (emojiGroupModel != null) {
            tv_title.setText("表情详情");
            emojiGridViewAdapter = new EmojiGridViewAdapter(EmojiSendActivity.this,
                    emojiModelList);
            gv_emojis.setAdapter(emojiGridViewAdapter);

            gv_emojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    emojiGridViewAdapter.setSelection(position);
                    loadPreviewImage(emojiModelList.get(position));
                }
            });
            // The content stays hidden until a fetch succeeds. When offline, the error panel with
            // its refresh button is shown and the loading image is hidden.
            ll_content.setVisibility(View.INVISIBLE);
            if (NetUtil.isNetworkAvailable(EmojiSendActivity.this)) {
                getEmojiDetail();
            } else {
                main_err_net.setVisibility(View.VISIBLE);
                iv_loading_image.setVisibility(View.GONE);
            }
        }
        ShareManager.getInstance().setQQSSO(this);
    }

    /**
     * Attached after each successful fetch. Setting a listener again replaces the earlier one, so
     * repeated fetches don't stack handlers.
     */
    public void notifyView() {

        // 按钮点击监听事件
        bt_qq_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ send counts the use first, then shares the disk-cache file for the emoji
                // URL as the image.
                if (emojiModel != null && !emojiModel.getEmoji_url().isEmpty()) {
                    // 发送请求数字加1
                    addNum();
                    File file = ImageLoader.getInstance()
                            .getDiskCache()
                            .get(emojiModel.getEmoji_url());
                    UMImage umImage = new UMImage(EmojiSendActivity.this,file);
                    ShareMessage shareMessage =new ShareMessage();
                    shareMessage.setUmImage(umImage);
                    ShareManager.getInstance().shareMessage(EmojiSendActivity.this, SHARE_MEDIA.QQ, shareMessage);
                }
            }
        });

        // 按钮点击监听事件
        bt_wechat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendToWx returns at once because its work is on a thread or skipped, so addNum
                // runs even when no cached file was found.
                if (emojiModel!=null && !emojiModel.getEmoji_url().isEmpty()) {
                    // 微信分享
                    sendToWx();
                    addNum();
                }
            }
        });
    }

    /**
     * Overwritten in initData before any request is made; the true default only matters if
     * getEmojiDetail ran first.
     */
    private boolean is_from_list = true;
    /**
     * 获取表情详情
     */
    public void getEmojiDetail() {
        // Swaps the error panel for the loading panel before the request. The frame animation is
        // started only if it is not already running, so a retry does not restart it.
        main_err_net.setVisibility(View.GONE);
        ll_loading_data.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) iv_loading_image
                .getDrawable();
        // 开始播放动画
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        ImpressionManager.getInstance().getEmojiDetailList(
                EmojiSendActivity.this,
                new BaseManager.DataCallback<EmojiDetailModel>() {
                    @Override
                    public void processData(EmojiDetailModel emojiDetailModel,
                                            boolean isSuccess) {
                        ll_loading_data.setVisibility(View.GONE);
                        // On a null result the spinner is still hidden and the error panel with
                        // its refresh button shown instead of the content.
                        if (emojiDetailModel == null) {
                            main_err_net.setVisibility(View.VISIBLE);
                            return;
                        }
                        ll_content.setVisibility(View.VISIBLE);
                        // Results are appended to the adapter's list. Then the first emoji is
                        // selected and previewed, and the send buttons are wired, so sending is
                        // possible only after this point.
                        emojiModelList.addAll(emojiDetailModel
                                .getEmojiModelList());
                        emojiGridViewAdapter.notifyDataSetChanged();
                        tv_author_name.setText("作者:" + emojiDetailModel.getName());
                        emojiGridViewAdapter.setSelection(0);
                        loadPreviewImage(emojiModelList.get(0));
                        notifyView();
                    }
                }, emojiGroupModel, is_from_list);

    }

    // 图片加载配置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ALPHA_8).cacheOnDisk(true)
            .cacheInMemory(true).build();

    /**
     * Stores the emoji as the current selection and then picks a view by URL suffix. A URL ending
     * in ".gif" goes to the GifImageView; any other URL, including one ending in ".GIF", since the
     * check is case-sensitive, is shown as a still image.
     */
    public void loadPreviewImage(EmojiModel emoji){
        emojiModel = emoji;
        String image_url = emoji.getEmoji_url();
        if(image_url.endsWith(".gif")){
            // 显示的是gif
            wv_priview_image.setVisibility(View.VISIBLE);
            iv_priview_image.setVisibility(View.GONE);
            // A .gif is first downloaded into ImageLoader's disk cache with the options below, then
            // decoded from that file. If it can't be decoded, the IOException is only printed and
            // the background is set to null.
            ImageLoader.getInstance().loadImage(image_url, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    File file = ImageLoader.getInstance().getDiskCache()
                            .get(imageUri) ;
                    GifDrawable gifDrawable = null;
                    try {
                        gifDrawable = new GifDrawable(file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    wv_priview_image.setBackgroundDrawable(gifDrawable);
                }
            });
        }else{
            wv_priview_image.setVisibility(View.GONE);
            iv_priview_image.setVisibility(View.VISIBLE);
            // Still images are loaded straight into the ImageView with the same options, which
            // also cache them on disk for the QQ send.
            ImageLoader.getInstance().displayImage(image_url,
                    iv_priview_image, options);
        }
        // The count comes from the fetched model, so it stays as loaded until the next fetch.
        tv_emoji_used_num.setText("已有"+emoji.getNumberofuse()+"个小伙伴使用");
    }
}
