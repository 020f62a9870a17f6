/*
 * Shows a list of sticker groups that loads more on pull-up, under a swipeable image carousel with
 * page-indicator dots. On create, the views are built and a background thread reads cached groups
 * and carousel images from DbManager. The UI thread then shows them and posts message 0 to the
 * handler, which redraws the list, builds carousel pages from any cached images and fetches the
 * first page from the server. Later pages are requested with the created_time of the last loaded
 * group. Server carousel data replaces the cached images. On destroy, the cache map is cleared and
 * both lists are written back to the database on a new thread.
 */
package com.pelmedex.impression.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.adapter.StickerGroupListAdapter;
import com.pelmedex.impression.adapter.ViewPagerAdapter;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.model.GalleryImageModel;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshBase;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshListView;
import com.pelmedex.impression.utils.BaseDisplayManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴图列表页面
 * 刷新和加载更多
 * 图片点击事件
 *
 */
public class StickerGroupActivity extends BaseActivity {

    /**
     * PullToRefreshListView
     */
    private PullToRefreshListView pullrefresh_lv;
    /**
     * 适配器
     */
    private StickerGroupListAdapter stickerGroupListAdapter;
    /**
     * 返回，标题，左侧设置
     */
    private Button bt_back, bt_left;
    private TextView tv_title;
    /**
     * 滚动图片数据，贴图列表数据
     */
    private List<GalleryImageModel> galleryImageModelList = new ArrayList<GalleryImageModel>();
    /**
     * The adapter holds this same list object, so adding to it or clearing it and then calling
     * notifyDataSetChanged is how the list view is refreshed.
     */
    private List<StickerGroupModel> stickerGroupModels = new ArrayList<StickerGroupModel>();
    /**
     * 适配器
     */
    private List<View> imageViews;
    /**
     * Wraps imageViews; setGalleryImageData refills that list in place and then notifies this
     * adapter.
     */
    private ViewPagerAdapter pagerAdapter;
    /**
     * One dot per carousel page, kept in page order so draw_Point can highlight dot i for page i.
     */
    private List<View> iv_pointViews = new ArrayList<View>();
    private LinearLayout ll_point_view;
    /**
     * ImageLoader设置
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.default_gallery_pic)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /**
     * initView must run before initData, because initData sets the adapter on the list view and
     * the click listener that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_group);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        pullrefresh_lv = (PullToRefreshListView) findViewById(R.id.lv_sticker_group);
        // Only the pull-from-end gesture is enabled, so loading is driven by onPullUpToRefresh.
        pullrefresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullrefresh_lv.setDividerDrawable(getResources().getDrawable(R.color.defaut_listview_divier_color));
        // The divider is 1.5dp, converted to pixels for this screen.
        pullrefresh_lv.setDividerHeight(BaseDisplayManager.dip2px(StickerGroupActivity.this, 1.5f));
        pullrefresh_lv.setHeaderDividersEnabled(false);
        pullrefresh_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Asks for the page older than the last loaded group, e.g. with 20 groups it
                // passes element 19's created_time. If nothing is loaded yet, it asks for the
                // first page.
                if (stickerGroupModels.size() > 0) {
                    getData(false, stickerGroupModels.get(stickerGroupModels.size() - 1).getCreated_time());
                } else {
                    getData(true, null);
                }
            }
        });
        bt_back = (Button) findViewById(R.id.bt_back);
        // The view with id bt_share is reused as bt_left: its background is removed and it is
        // given text, and its click opens StickerGroupSetActivity.
        bt_left = (Button) findViewById(R.id.bt_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.title_sticker));
        bt_left.setBackgroundResource(0);
        bt_left.setText("编辑");
        // Must follow the findViewById calls above, because the listeners are attached to bt_back
        // and bt_left.
        setListener();
        // Adds the carousel as a list header here, before initData sets the list adapter.
        setGalleryImageView();
    }

    /**
     * 设置监听事件
     */
    public void setListener() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StickerGroupActivity.this, StickerGroupSetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {

        // Passes the shared stickerGroupModels list rather than a copy, so later changes to it
        // reach the adapter.
        stickerGroupListAdapter = new StickerGroupListAdapter(StickerGroupActivity.this, stickerGroupModels);
        pullrefresh_lv.setAdapter(stickerGroupListAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Local cache fills the list before any network call. Each group is also
                // registered by id in the cache map so a later first-page fetch can update usage
                // counts in place. The database is read here; the lists the views show are filled
                // on the UI thread.
                final List<StickerGroupModel> groupModelsTemp = StickerGroupManager.getInstance().getAllLocalCacheStcikerGroups();
                final List<GalleryImageModel> galleryImageModels = DbManager.getInstance().getGalleryImageModels("Sticker_GalleryImage");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stickerGroupModels.addAll(groupModelsTemp);
                        for (StickerGroupModel stickerGroupModel : groupModelsTemp) {
                            StickerGroupManager.getInstance().getCacheStickerGroupMap().put(stickerGroupModel.getId(), stickerGroupModel);
                        }
                        // The cached images stand in only until the server's have arrived.
                        if (galleryImageModels != null && galleryImageModels.size() > 0 && galleryImageModelList.isEmpty()) {
                            galleryImageModelList.addAll(galleryImageModels);
                        }
                        // Already on the UI thread here; sending the message defers the list
                        // refresh and the first network fetch to handler.handleMessage.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
        // Positions 0 and 1 are treated as header rows, so position i maps to group i - 2. For
        // example, a tap at position 2 opens group 0. Taps at lower positions, or on an empty
        // list, do nothing.
        pullrefresh_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (stickerGroupModels.size() > 0 && i > 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtra("from_where", "list");
                    // The whole model is passed as a Serializable, and "from_where" set to "list"
                    // tells the preview screen where it was opened from.
                    bundle.putSerializable("stickerGroup", stickerGroupModels.get(i - 2));
                    intent.putExtras(bundle);
                    intent.setClass(StickerGroupActivity.this, StickerGroupPreviewActivity.class);
                    startActivity(intent);
                }
            }
        });


        // Runs in parallel with the database thread. A successful, non-null reply replaces the
        // carousel contents and rebuilds its pages. The isEmpty check on the cache path keeps
        // cached images from overwriting this reply if it arrives first.
        StickerGroupManager.getInstance().getStickerGroupGallery(StickerGroupActivity.this, new BaseManager.DataCallback<List<GalleryImageModel>>() {
            @Override
            public void processData(List<GalleryImageModel> data, boolean rel) {
                if (rel && data != null) {
                    galleryImageModelList.clear();
                    galleryImageModelList.addAll(data);
                    setGalleryImageData(galleryImageModelList);
                }

            }
        });
    }


    /**
     * isNew true requests the first page with a null time; false requests the page after the given
     * created_time and appends it.
     */
    public void getData(final Boolean isNew, String time) {
        StickerGroupManager.getInstance().getStickerGroupList(StickerGroupActivity.this, new BaseManager.DataCallback<List<StickerGroupModel>>() {
            @Override
            public void processData(List<StickerGroupModel> data, boolean rel) {
                // Stops the loading indicator on every reply, including failures, before the data
                // is checked.
                pullrefresh_lv.onRefreshComplete();
                if (data != null && rel) {
                    if (isNew) {
                        // When the newest cached group has the same created_time as the first
                        // fetched group, the list is treated as unchanged. Only number_use is
                        // copied into the cached models, which are the same objects held in
                        // stickerGroupModels, and the list is redrawn. Groups not in the map are
                        // ignored.
                        if (stickerGroupModels.size() > 0 && data.size() > 0 && stickerGroupModels.get(0).getCreated_time().equals(data.get(0).getCreated_time())) {
                            //更新数据，主要是更新使用数量
                            for (StickerGroupModel stickerGroupModel : data) {
                                if (StickerGroupManager.getInstance().getCacheStickerGroupMap().containsKey(stickerGroupModel.getId())) {
                                    StickerGroupManager.getInstance().getCacheStickerGroupMap().get(stickerGroupModel.getId()).setNumber_use(stickerGroupModel.getNumber_use());
                                }
                            }
                            stickerGroupListAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            // The first fetched group differs from the newest shown one, so the
                            // first page replaces the whole list.
                            stickerGroupModels.clear();
                        }
                    } else {
                        // An empty later page means there is nothing more to add, so the list is
                        // left unchanged.
                        if (data.size() <= 0) {
                            return;
                        }
                    }
                    stickerGroupModels.addAll(data);
                    // Hands the whole merged list, not just the new page, to StickerGroupManager.
                    StickerGroupManager.getInstance().setStickerGroup(stickerGroupModels);
                    stickerGroupListAdapter.notifyDataSetChanged();

                }
            }
        }, isNew, time);
    }

    /**
     * 滑动图片
     */
    public void setGalleryImageView() {
        // The header is inflated with no parent and added to the list view before its adapter is
        // set.
        View galleryView = LayoutInflater.from(StickerGroupActivity.this).inflate(R.layout.gallery_image_view, null);
        pullrefresh_lv.addHeaderView(galleryView);
        final ViewPager viewPager = (ViewPager) galleryView.findViewById(R.id.vp_gallery_images);
        ll_point_view = (LinearLayout) galleryView.findViewById(R.id.ll_point_view);
        imageViews = new ArrayList<View>();
        // imageViews starts empty, so the carousel shows nothing until setGalleryImageData fills
        // it.
        pagerAdapter = new ViewPagerAdapter(imageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each page change moves the dot highlight to the selected page.
                viewPager.setCurrentItem(i);
                //绘制小圆点
                draw_Point(i);
            }
        });

    }

    /**
     * 设置图片
     */
    public void setGalleryImageData(List<GalleryImageModel> galleryImageModels) {
        // The pages are rebuilt from scratch each time, so a second call with new data replaces
        // the old pages instead of appending to them.
        imageViews.clear();
        for (int i = 0; i < galleryImageModels.size(); i++) {
            ImageView imageView = new ImageView(StickerGroupActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Captured per iteration so each page's click handler acts on its own model.
            final GalleryImageModel galleryImageModel = galleryImageModels.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 treats target as a numeric sticker group id for the preview screen.
                    // Type 0 treats it as a URL opened in WebViewActicity. Other types ignore the
                    // click.
                    if (galleryImageModel.getType() == 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.putExtra("from_where", "gallery");
                        bundle.putInt("group_id", Integer.parseInt(galleryImageModel.getTarget()));
                        intent.putExtras(bundle);
                        intent.setClass(StickerGroupActivity.this, StickerGroupPreviewActivity.class);
                        startActivity(intent);

                    } else if (galleryImageModel.getType() == 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.putExtra("title", "冷兔推荐");
                        bundle.putString("url", String.valueOf(galleryImageModel.getTarget()));
                        intent.putExtras(bundle);
                        intent.setClass(StickerGroupActivity.this, WebViewActicity.class);
                        startActivity(intent);
                    }
                }
            });
            // Loads asynchronously with the options field: a placeholder while loading, and memory
            // and disk caching.
            ImageLoader.getInstance().displayImage(galleryImageModels.get(i).getRollimgurl(), imageView, options);
            imageViews.add(imageView);
        }
        //设置小圆点
        initPoint(galleryImageModels);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 设置小圆点
     */
    public void initPoint(List<GalleryImageModel> galleryImageModels) {
        // Clears both the tracked list and the layout so rebuilding does not leave duplicate dots.
        iv_pointViews.clear();
        ll_point_view.removeAllViews();
        for (int i = 0; i < galleryImageModels.size(); i++) {
            ImageView imageView = new ImageView(StickerGroupActivity.this);
            imageView.setBackgroundResource(R.drawable.shape_sticker_point_d);
            // Each dot is 10dp square with 5dp margins on each side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = BaseDisplayManager.dip2px(StickerGroupActivity.this, 5);
            layoutParams.rightMargin = BaseDisplayManager.dip2px(StickerGroupActivity.this, 5);
            layoutParams.width = BaseDisplayManager.dip2px(StickerGroupActivity.this, 10);
            layoutParams.height = BaseDisplayManager.dip2px(StickerGroupActivity.this, 10);

            // Only the first dot starts selected, matching page 0.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_sticker_point_s);
            }
            ll_point_view.addView(imageView, layoutParams);
            iv_pointViews.add(imageView);
        }

    }

    /**
     * 绘制小圆点
     *
     * @param index 选中的页码
     */
    public void draw_Point(int index) {
        //遍历小圆点
        for (int i = 0; i < iv_pointViews.size(); i++) {
            // Exactly one dot is highlighted. For example, index 2 of 4 selects dot 2 and resets
            // dots 0, 1 and 3.
            if (index == i) {
                iv_pointViews.get(i).setBackgroundResource(R.drawable.shape_sticker_point_s);
            } else {
                iv_pointViews.get(i).setBackgroundResource(R.drawable.shape_sticker_point_d);
            }
        }
    }

    /**
     * When the activity comes back into view, the current list is given to StickerGroupManager
     * again and redrawn.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        StickerGroupManager.getInstance().setStickerGroup(stickerGroupModels);
        stickerGroupListAdapter.notifyDataSetChanged();
    }

    /**
     * 更新数据库
     */
    @Override
    public void onDestroy() {
        // The map filled from the cache is emptied first. The lists themselves are saved
        // afterwards on a separate thread, which keeps reading them after the activity is
        // destroyed.
        StickerGroupManager.getInstance().getCacheStickerGroupMap().clear();
        if (DbManager.getInstance() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbManager.getInstance().addStickerGroups(stickerGroupModels);
                    DbManager.getInstance().addGalleryImages(galleryImageModelList, "Sticker_GalleryImage");
                }
            }).start();
        }
        super.onDestroy();
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread.
     * Message 0 is the only case it handles.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    stickerGroupListAdapter.notifyDataSetChanged();
                    if (galleryImageModelList.size() > 0) {
                        setGalleryImageData(galleryImageModelList);
                    }
                    // The first-page fetch starts only after the cached groups are in the list, so
                    // getData can compare the newest cached group with the server's first group.
                    getData(true, null);
                    break;
            }
        }
    };

}
