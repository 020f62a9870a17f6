/*
 * Shows a pull-up-to-load list of emoji groups beneath a paged banner gallery. Both are filled
 * first from the local database and then from the network. onCreateView builds the views, then
 * initData reads the stored groups and banner items and passes the groups through the handler,
 * which applies the banners, appends the groups and calls setViewSatus. When the network is up,
 * showLoadingView waits 2000 ms and then asks for the first page of groups and for the banner
 * list; pulling up asks for the page older than the last shown group. emojiGroupModels and
 * galleryImageModelList are shared by the adapter, the callbacks and onDestroy, which writes both
 * back to the database.
 */
package com.pelmedex.impression.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelmedex.impression.R;
import com.pelmedex.impression.activity.EmojiSendActivity;
import com.pelmedex.impression.activity.WebViewActicity;
import com.pelmedex.impression.adapter.EmojiGroupListAdapter;
import com.pelmedex.impression.adapter.ViewPagerAdapter;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.manager.ImpressionManager;
import com.pelmedex.impression.model.EmojiGroupModel;
import com.pelmedex.impression.model.GalleryImageModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshBase;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshListView;
import com.pelmedex.impression.utils.BaseDisplayManager;
import com.pelmedex.impression.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends BaseFragment {
    private View parentView;
    private PullToRefreshListView pullrefresh_lv;
    private EmojiGroupListAdapter emojiGroupListAdapter;
    /**
     * Backing list handed to the adapter in setUpViews; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be replaced by another list object.
     */
    private List<EmojiGroupModel> emojiGroupModels = new ArrayList<EmojiGroupModel>();
    private RelativeLayout main_err_net;
    private ImageView iv_refresh_bt;
    private LinearLayout ll_loading_data;
    private ImageView iv_loading_image;
    private AnimationDrawable animationDrawable;

    private DbManager dbManager;
    /**
     * Banner items, loaded from the database under the key Emoji_GalleryImage and replaced as a
     * whole by a successful network answer; onDestroy saves them back under the same key.
     */
    private List<GalleryImageModel> galleryImageModelList = new ArrayList<GalleryImageModel>();
    private LinearLayout ll_point_view;
    /**
     * Page views shown by the ViewPager, one per banner item; pagerAdapter holds this same list,
     * so it is cleared and refilled rather than reassigned.
     */
    private List<View> imageViews;
    /**
     * Indicator dots, index-aligned with imageViews; draw_Point marks the one for the selected
     * page.
     */
    private List<View> iv_pointViews = new ArrayList<View>();
    private ViewPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_emoji, container, false);
        setUpViews();
        initData();
        return parentView;
    }

    /**
     * Reads the cached groups and banner items, keeps the banners in galleryImageModelList and
     * hands the groups to the handler as message 0, whose handleMessage fills the list and then
     * chooses between the offline view and a network load.
     */
    public void initData() {
        dbManager = DbManager.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EmojiGroupModel> emojiGroupModels = dbManager.getAllEmojiGroups();
                List<GalleryImageModel> galleryImageModels = dbManager.getGalleryImageModels("Emoji_GalleryImage");
                if (galleryImageModels != null && galleryImageModels.size() > 0) {
                    galleryImageModelList.addAll(galleryImageModels);
                }
                Message msg = new Message();
                msg.what = 0;
                msg.obj = emojiGroupModels;
                handler.sendMessage(msg);
            }
        }).run();
    }

    /**
     * Fetches the banner list; only a successful non-null answer replaces the stored items and
     * rebuilds the pages, so a failure leaves the cached banners showing.
     */
    public void getEmojiGroupGalleryData() {
        ImpressionManager.getInstance().getEmojiGroupGallery(mainActivity,
                new BaseManager.DataCallback<List<GalleryImageModel>>() {
                    @Override
                    public void processData(List<GalleryImageModel> result, boolean success) {
                        if (result != null && success) {
                            galleryImageModelList.clear();
                            galleryImageModelList.addAll(result);
                            setGalleryImageData(galleryImageModelList);
                        }
                    }
                });
    }

    /**
     * Loads one page of groups. With isNew true it asks for the newest page with a null time; with
     * false it passes the created_time of the last shown group so the server can return the next
     * older page. Offline, the pull spinner is stopped and a message is shown instead.
     */
    public void getEmojiData(final Boolean isNew, String time) {
        if (!m_is_net_active) {
            pullrefresh_lv.onRefreshComplete();
            setMsgLayout("加载失败，请检查网络连接");
        } else {
            ImpressionManager.getInstance().getEmojiGroupList(getActivity(),
                    new BaseManager.DataCallback<List<EmojiGroupModel>>() {
                        @Override
                        public void processData(List<EmojiGroupModel> result, boolean success) {
                            // Any answer, even a failed one, ends the pull spinner and hides the
                            // first-load animation.
                            pullrefresh_lv.setVisibility(View.VISIBLE);
                            pullrefresh_lv.onRefreshComplete();
                            ll_loading_data.setVisibility(View.GONE);
                            if (success && result != null) {
                                if (isNew) {
                                    // If the newest group's created_time equals the one already
                                    // shown, nothing changed on the server and the current list is
                                    // kept as is. An empty answer replaces it.
                                    if (emojiGroupModels.size() > 0 && result.size() > 0) {
                                        String create_time = result.get(0).getCreated_time();
                                        String old_create_time = emojiGroupModels.get(0).getCreated_time();
                                        if (create_time.equals(old_create_time)) {
                                            return;
                                        }
                                    }
                                    emojiGroupModels.clear();
                                } else if (result.size() <= 0) {
                                    // Reached only for an older page: an empty answer means the
                                    // list is at its end, and the items stay unchanged.
                                    setMsgLayout("没有更多了");
                                    return;
                                }
                                // Older pages are appended after the current items; a new first
                                // page lands in the list emptied above.
                                EmojiFragment.this.emojiGroupModels.addAll(result);
                                emojiGroupListAdapter.notifyDataSetChanged();
                            }
                        }
                    }, isNew, time);
        }
    }

    private void setUpViews() {
        pullrefresh_lv = (PullToRefreshListView) parentView.findViewById(R.id.lv_emoji_group);
        pullrefresh_lv.setDividerDrawable(getResources().getDrawable(R.color.defaut_listview_divier_color));
        pullrefresh_lv.setDividerHeight(BaseDisplayManager.dip2px(mainActivity, 1.5f));
        pullrefresh_lv.setHeaderDividersEnabled(false);
        // Only pulling from the end is enabled, which is why onPullDownToRefresh stays empty.
        pullrefresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullrefresh_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with 20 groups shown, the created_time of item 19 is sent as the paging
                // cursor; with none shown, the first page is asked for again.
                if (emojiGroupModels.size() > 0) {
                    getEmojiData(false, emojiGroupModels.get(emojiGroupModels.size() - 1).getCreated_time());
                } else {
                    getEmojiData(true, null);
                }
            }
        });
        // The gallery header is added before setAdapter, since ListView on older platforms accepts
        // header views only before an adapter is set.
        setGalleryImageView();
        emojiGroupListAdapter = new EmojiGroupListAdapter(getActivity(), emojiGroupModels);
        pullrefresh_lv.setAdapter(emojiGroupListAdapter);
        pullrefresh_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i(name, "item_position" + position);
                // The gallery header at position 1 has no group behind it.
                if (position < 2) {
                    return;
                }
                // Example: a tap at position 3 opens emojiGroupModels.get(1).
                Bundle bundle = new Bundle();
                bundle.putSerializable("EmojiGroupModel", emojiGroupModels.get(position - 2));
                Intent intent = new Intent();
                intent.putExtra("from_where", "list");
                intent.setClass(mainActivity, EmojiSendActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        main_err_net = (RelativeLayout) parentView.findViewById(R.id.main_err_net);
        iv_refresh_bt = (ImageView) parentView.findViewById(R.id.iv_refresh_bt);
        ll_loading_data = (LinearLayout) parentView.findViewById(R.id.ll_loading_data);
        iv_loading_image = (ImageView) parentView.findViewById(R.id.iv_loading_image);
        iv_refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button does nothing while the network is down.
                if (m_is_net_active) {
                    showLoadingView();
                }
            }
        });
    }

    /**
     * Builds the banner header: a ViewPager whose adapter shares imageViews, and a row of dots
     * that follows the selected page. The header is registered as an ignored view with the
     * activity's side menu before it is added to the list.
     */
    public void setGalleryImageView() {
        View galleryView = LayoutInflater.from(mainActivity).inflate(R.layout.gallery_image_view, null);
        mainActivity.getResideMenu().addIgnoredView(galleryView);
        pullrefresh_lv.addHeaderView(galleryView);
        final ViewPager viewPager = (ViewPager) galleryView.findViewById(R.id.vp_gallery_images);
        ll_point_view = (LinearLayout) galleryView.findViewById(R.id.ll_point_view);
        imageViews = new ArrayList<View>();
        pagerAdapter = new ViewPagerAdapter(imageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                draw_Point(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        galleryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the pager and the list.
                return false;
            }
        });
    }

    /**
     * Rebuilds one CENTER_CROP page per item, each with its own click target, then rebuilds the
     * dots and refreshes the pager. Type 1 opens the group whose id is the target parsed as an
     * int; type 0 opens the target as a URL in the web view; any other type ignores the click.
     */
    public void setGalleryImageData(List<GalleryImageModel> galleryImageModels) {
        imageViews.clear();
        for (int i = 0; i < galleryImageModels.size(); i++) {
            ImageView imageView = new ImageView(mainActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final GalleryImageModel galleryImageModel = galleryImageModels.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                    1 跳转到贴图合辑
//                    0 跳转到Url
                    if (galleryImageModel.getType() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("group_id", Integer.parseInt(galleryImageModel.getTarget()));
                        Intent intent = new Intent();
                        intent.putExtra("from_where", "gallery");
                        intent.setClass(mainActivity, EmojiSendActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (galleryImageModel.getType() == 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.putExtra("title", "小鹿推荐");
                        bundle.putString("url", String.valueOf(galleryImageModel.getTarget()));
                        intent.putExtras(bundle);
                        intent.setClass(mainActivity, WebViewActicity.class);
                        startActivity(intent);
                    }
                }
            });
            // Images load through the shared options, showing the default picture until the
            // download finishes.
            ImageLoader.getInstance().displayImage(galleryImageModel.getRollimgurl(), imageView, options);
            imageViews.add(imageView);
        }
        initPoint(galleryImageModels);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Creates one 10 dp dot per item with 5 dp margins on each side, all unselected except the
     * first, to match page 0 after a rebuild.
     */
    public void initPoint(List<GalleryImageModel> galleryImageModels) {
        iv_pointViews.clear();
        ll_point_view.removeAllViews();
        for (int i = 0; i < galleryImageModels.size(); i++) {
            ImageView imageView = new ImageView(mainActivity);
            imageView.setBackgroundResource(R.drawable.shape_sticker_point_d);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = BaseDisplayManager.dip2px(mainActivity, 5.0f);
            layoutParams.rightMargin = BaseDisplayManager.dip2px(mainActivity, 5.0f);
            layoutParams.width = BaseDisplayManager.dip2px(mainActivity, 10.0f);
            layoutParams.height = BaseDisplayManager.dip2px(mainActivity, 10.0f);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_sticker_point_s);
            }
            ll_point_view.addView(imageView, layoutParams);
            iv_pointViews.add(imageView);
        }
    }

    /**
     * Selects the dot at index and clears all others; an index outside the list clears every dot.
     */
    public void draw_Point(int index) {
        for (int i = 0; i < iv_pointViews.size(); i++) {
            if (index == i) {
                iv_pointViews.get(i).setBackgroundResource(R.drawable.shape_sticker_point_s);
            } else {
                iv_pointViews.get(i).setBackgroundResource(R.drawable.shape_sticker_point_d);
            }
        }
    }

    /**
     * Offline with an empty list, the error panel replaces the list; offline with groups, the
     * cached list stays as it is; online, a network load starts.
     */
    public void setViewSatus() {
        if (!m_is_net_active) {
            if (emojiGroupModels.size() <= 0) {
                pullrefresh_lv.setVisibility(View.GONE);
                main_err_net.setVisibility(View.VISIBLE);
                iv_loading_image.setVisibility(View.GONE);
            }
        } else {
            if (m_is_net_active) {
                showLoadingView();
            }
        }
    }

    /**
     * The animation shows only when there is nothing to display yet. The load itself always starts
     * 2000 ms later, and each call posts its own delayed load.
     */
    public void showLoadingView() {
        main_err_net.setVisibility(View.GONE);
        if (emojiGroupModels.size() <= 0) {
            pullrefresh_lv.setVisibility(View.INVISIBLE);
            ll_loading_data.setVisibility(View.VISIBLE);
            animationDrawable = (AnimationDrawable) iv_loading_image.getDrawable();
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
        ll_loading_data.postDelayed(new Runnable() {
            @Override
            public void run() {
                getEmojiData(true, null);
                getEmojiGroupGalleryData();
            }
        }, 2000);
    }

    @Override
    protected void Onclear() {
        // Redraws the list rows before the base class runs its own clearing.
        if (emojiGroupListAdapter != null) {
            emojiGroupListAdapter.notifyDataSetChanged();
        }
        super.Onclear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Writes the current groups and banners back to the database under the same key initData
        // reads, so the next start can show them before the network answers.
        if (dbManager != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dbManager.addEmojiGroups(emojiGroupModels);
                    dbManager.addGalleryImages(galleryImageModelList, "Emoji_GalleryImage");
                }
            }).run();
        }
        super.onDestroy();
    }

    /**
     * Handles message 0 from initData: banners first, then the stored groups appended to the list,
     * then setViewSatus to pick the next view state. Other messages and a null list are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                List<EmojiGroupModel> emojiGroupModelList = (List<EmojiGroupModel>) msg.obj;
                if (galleryImageModelList.size() > 0) {
                    setGalleryImageData(galleryImageModelList);
                }
                emojiGroupModels.addAll(emojiGroupModelList);
                emojiGroupListAdapter.notifyDataSetChanged();
                setViewSatus();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Banner images are decoded in RGB_565 at the exact view size and cached in memory and on
     * disk, with a default picture shown while loading.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().
            imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_gallery_pic)
            .cacheOnDisk(true).cacheInMemory(true).build();
}
