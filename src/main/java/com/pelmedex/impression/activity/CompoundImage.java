/*
 * Loads a picture whose path comes in the launching intent, shows it zoomable, and lets the user
 * stack movable sticker views over it. Merging the picture and the stickers gives one bitmap,
 * which can be shared or saved. Picking a group in the horizontal list fills a paged sticker grid
 * with eight stickers per page. The spring then slides the sticker panel, and render() maps the
 * spring value from 0 to 1 onto a vertical translation. Tapping a sticker loads it, adds a new
 * view to fl_img_bg and records it in hSuperImageViews. The rectangle that the picture's zoom
 * listener keeps in rectF is used when the images are merged. initData must run before initView,
 * because initView's listeners and its image load read mSpring and pic_path.
 */
package com.pelmedex.impression.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.pelmedex.impression.R;
import com.pelmedex.impression.adapter.MyStickerHListViewAdapter;
import com.pelmedex.impression.adapter.StickerGridViewAdapter;
import com.pelmedex.impression.adapter.ViewPagerAdapter;
import com.pelmedex.impression.manager.ShareManager;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.model.MyStickerGroup;
import com.pelmedex.impression.model.ShareMessage;
import com.pelmedex.impression.ui.HorizontalListView;
import com.pelmedex.impression.ui.StickerImageView.HSuperImageView;
import com.pelmedex.impression.utils.BaseDisplayManager;
import com.pelmedex.impression.utils.BaseStorageManager;
import com.pelmedex.impression.utils.DialogUtil;
import com.pelmedex.impression.utils.ImageUtil;
import com.pelmedex.impression.utils.PopWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CompoundImage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Origami tension 40 and friction 7, which Rebound converts into its own spring constants;
     * they set how fast and how springy the panel slide is.
     */
    private static final SpringConfig ORIGAMI_SPRING_CONFIG = SpringConfig.fromOrigamiTensionAndFriction(40, 7);
    private Button bt_back, bt_share;
    private LinearLayout ll_stickers_show, ll_stiker_chose;
    private ImageView iv_select_pic, iv_sticker_shop;
    private FrameLayout fl_img_bg;
    private HorizontalListView hlv_my_sticker;
    private ViewPager vp_sticker;
    /**
     * Becomes true once any sticker is tapped in the grid; after that keyBack asks for
     * confirmation before finishing.
     */
    private boolean is_editAble = false;
    /**
     * srcBitmap is the loaded picture after rotation; newBitmap is the merged image, built on each
     * share click and written to disk by saveCompoundImage.
     */
    private Bitmap srcBitmap, newBitmap;
    PhotoViewAttacher mAttacher;
    private String pic_path;
    /**
     * Last display rectangle of the picture reported by PhotoViewAttacher, passed to
     * ImageUtil.compoundImage; it stays null until the matrix first changes.
     */
    private RectF rectF;
    /**
     * Stickers per pager page; with the grid's 4 columns this is two rows.
     */
    private final int stickerNumForView = 8;
    /**
     * Drives the panel position through render(): 0 is the hidden end and 1 is the shown end.
     */
    private Spring mSpring;
    /**
     * One url list per pager page; onItemClick reads gridviewDatas.get(current).get(position) to
     * find the tapped sticker.
     */
    private List<List<String>> gridviewDatas = new ArrayList<>();
    /**
     * Filled by a field initializer, so it is read when the activity object is constructed, before
     * onCreate.
     */
    private List<MyStickerGroup> myStickerGroupList = StickerGroupManager.getInstance().getDownLoadStcikerGroupsWithStickers();
    private MyStickerHListViewAdapter stickerHListViewAdapter;
    /**
     * Index of the visible pager page, reset to 0 for each new group and updated by
     * onPageSelected.
     */
    private int current = 0;
    private List<ImageView> iv_pointViews = new ArrayList<>();
    private LinearLayout ll_point_view;
    private ShareMessage shareMessage = new ShareMessage();
    /**
     * Extra vertical offset for the next sticker's drop point; it grows by 2 per added sticker so
     * stacked stickers are offset, and it drops back to 2 when the frame is nearly emptied.
     */
    private int increHeight = 10;
    /**
     * Sticker views now in fl_img_bg, in the order they were added.
     */
    private List<HSuperImageView> hSuperImageViews = new ArrayList<>();
    /**
     * RGB_565 decodes stickers at 2 bytes per pixel with no delay before loading.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
            .delayBeforeLoading(0).resetViewBeforeLoading(false).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_compound_image);
        initData();
        initView();
    }

    public void initData() {
        ShareManager.getInstance().setQQSSO(this);
        // getExtras() is dereferenced directly, so the launching intent must carry extras with a
        // "pic_path" string.
        pic_path = getIntent().getExtras().getString("pic_path");
        // Every spring update calls render(), so setting a new end value animates the panel frame
        // by frame.
        mSpring = SpringSystem.create()
                .createSpring()
                .setSpringConfig(ORIGAMI_SPRING_CONFIG)
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        render();
                    }
                });
    }

    public void initView() {
        ll_stickers_show = (LinearLayout) findViewById(R.id.ll_stickers_show);
        // render() needs measured heights, and getHeight() returns 0 before layout; the listener
        // removes itself after the first pass so it runs once.
        ll_stickers_show.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                render();
                ll_stickers_show.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        ll_stiker_chose = (LinearLayout) findViewById(R.id.ll_stiker_chose);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_share = (Button) findViewById(R.id.bt_share);
        fl_img_bg = (FrameLayout) findViewById(R.id.fl_img_bg);
        iv_select_pic = (ImageView) findViewById(R.id.iv_select_pic);
        hlv_my_sticker = (HorizontalListView) findViewById(R.id.hlv_my_sticker);

        stickerHListViewAdapter = new MyStickerHListViewAdapter(myStickerGroupList);
        hlv_my_sticker.setAdapter(stickerHListViewAdapter);
        hlv_my_sticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The list has one entry past the groups: position equal to the group count opens
                // the group settings screen. With 3 groups, positions 0 to 2 pick a group and 3
                // opens settings.
                if (position != myStickerGroupList.size()) {
                    // The show target is set only when the panel is fully hidden; a value in
                    // mid-animation is left alone.
                    if (mSpring.getCurrentValue() == 0) {
                        mSpring.setEndValue(1);
                    }
                    stickerHListViewAdapter.setSelec_item(position);
                    // The grid is rebuilt 50 ms later on the main thread through bt_back's message
                    // queue; position is final so the runnable can read it.
                    bt_back.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setViewPagerData(myStickerGroupList.get(position));
                        }
                    }, 50);
                } else {
                    // Hides the panel if it is fully shown, then opens the settings screen 100 ms
                    // later.
                    if (mSpring.getCurrentValue() == 1) {
                        mSpring.setEndValue(0);
                    }
                    bt_back.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CompoundImage.this, StickerGroupSetActivity.class);
                            startActivity(intent);
                        }
                    }, 100);
                }
            }
        });
        iv_sticker_shop = (ImageView) findViewById(R.id.iv_sticker_shop);
        iv_sticker_shop.setOnClickListener(this);
        bt_share.setOnClickListener(this);
        bt_back.setOnClickListener(this);


        // Attaches pinch zoom and panning to the picture view; the two listeners below track its
        // display rectangle and taps.
        mAttacher = new PhotoViewAttacher(iv_select_pic);
        mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                rectF = rect;
            }
        });
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap on the picture hides the panel and the frames of every sticker.
                if (mSpring.getCurrentValue() == 1) {
                    mSpring.setEndValue(0);
                }
                for (int i = 0; i < hSuperImageViews.size(); i++) {
                    hSuperImageViews.get(i).setFrameViewINVISIBLE(1);
                }
            }
        });
        vp_sticker = (ViewPager) findViewById(R.id.vp_sticker);
        ViewPaperChangeListener viewPaperChangeListener = new ViewPaperChangeListener(vp_sticker);
        vp_sticker.setOnPageChangeListener(viewPaperChangeListener);

        ImageLoader.getInstance().loadImage("file://" + pic_path, new ImageLoadingListener() {
            Dialog dialog;

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The progress dialog is created when loading starts, and each of the three end
                // callbacks dismisses it if it exists.
                dialog = DialogUtil.getProcessDialog(CompoundImage.this, "加载中");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(CompoundImage.this, "图片加载失败，请重新选择", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The loaded bitmap is rotated by the angle ImageUtil.readPictureDegree returns
                // for the file; with filter true the rotated copy is smoothed.
                int degree = ImageUtil.readPictureDegree(pic_path);
                Matrix m = new Matrix();
                m.postRotate(degree);
                Bitmap rotatedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), m, true);
                if (rotatedBitmap == null) {
                    Toast.makeText(CompoundImage.this, "图片加载失败，请重新选择", Toast.LENGTH_SHORT).show();
                    finish();
                }
                srcBitmap = rotatedBitmap;
                iv_select_pic.setImageBitmap(srcBitmap);
                // Zoom runs from 0.8 to 2 with 1.0 as the medium step; parent interception at the
                // edges lets an enclosing view take over drags, and update() applies the new
                // bitmap and scales.
                mAttacher.setMinimumScale(0.8f);
                mAttacher.setMediumScale(1.0f);
                mAttacher.setMaximumScale(2);
                mAttacher.setAllowParentInterceptOnEdge(true);
                mAttacher.update();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        });
    }

    public void setViewPagerData(MyStickerGroup myStickerGroup) {
        // Reset so it matches the pager's first page after the new adapter is set.
        current = 0;
        gridviewDatas.clear();
        ArrayList<View> pageViews = new ArrayList<>();
        pageViews.clear();

        // The last page holds what is left. For example, 20 urls give 3 pages, the last with 4.
        int viewPagernum = (myStickerGroup.getImage_urls().size() + stickerNumForView - 1) / stickerNumForView;
        for (int i = 0; i < viewPagernum; i++) {
            // subList returns a view into the group's url list rather than a copy, so each page
            // reads that list directly.
            List<String> resViewDatas = myStickerGroup.getImage_urls().subList(i * stickerNumForView, Math.min((i + 1) * stickerNumForView, myStickerGroup.getImage_urls().size()));
            gridviewDatas.add(resViewDatas);
        }

        for (int i = 0; i < viewPagernum; i++) {
            // Each page is a 4-column GridView; all pages share this activity as the item
            // listener, and onItemClick tells them apart through current.
            StickerGridViewAdapter adapter = new StickerGridViewAdapter(CompoundImage.this, gridviewDatas.get(i));
            GridView gridView = new GridView(this);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(CompoundImage.this);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(Color.TRANSPARENT);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(params);
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
        }
        // Dots are rebuilt before the adapter is set, with dot 0 selected to match current = 0.
        initPoint(pageViews);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
        vp_sticker.setAdapter(viewPagerAdapter);
    }

    /**
     * Builds one 16 by 16 pixel dot per page with 15 pixel side margins, replacing any previous
     * dots; the first dot gets the selected drawable.
     */
    public void initPoint(List<View> views) {
        iv_pointViews.clear();
        ll_point_view = (LinearLayout) findViewById(R.id.ll_point_view);
        ll_point_view.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.shape_sticker_point_d);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 15;
            params.rightMargin = 15;
            params.width = 16;
            params.height = 16;
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_sticker_point_s);
            }
            ll_point_view.addView(imageView, params);
            iv_pointViews.add(imageView);
        }
    }

    /**
     * Gives the dot at index the selected drawable and every other dot the default one; an index
     * outside the list leaves all dots at the default.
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
     * Page listener that keeps current and the dots in step with the pager and suppresses the
     * overscroll glow.
     */
    public class ViewPaperChangeListener implements ViewPager.OnPageChangeListener {
        private EdgeEffectCompat leftEdge;
        private EdgeEffectCompat rightEdge;

        public ViewPaperChangeListener(ViewPager viewPager) {
            // Grab the pager's private edge effects so the overscroll glow can be suppressed
            try {
                // Reads the pager's private edge fields by reflection; getDeclaredField throws
                // when a field is absent, so on failure the catch leaves both edges null and
                // onPageScrolled does nothing.
                Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
                Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
                if (leftEdgeField != null && rightEdgeField != null) {
                    leftEdgeField.setAccessible(true);
                    rightEdgeField.setAccessible(true);
                    leftEdge = (EdgeEffectCompat) leftEdgeField.get(viewPager);
                    rightEdge = (EdgeEffectCompat) rightEdgeField.get(viewPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (leftEdge != null && rightEdge != null) {
                // Finishing both edges and setting their size to 0 on every scroll frame keeps the
                // glow from drawing.
                leftEdge.finish();
                rightEdge.finish();
                leftEdge.setSize(0, 0);
                rightEdge.setSize(0, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            current = position;
            draw_Point(position);
        }
    }

    /**
     * Writes newBitmap on a background thread to the sticker directory as the current time in
     * milliseconds plus ".jpg", then adds the file to the album and reports the result. It is
     * reached only from the share popup, after newBitmap has been built.
     */
    public void saveCompoundImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File resfile = ImageUtil.saveBitmap(newBitmap, BaseStorageManager.getInstance().getStickerDir(), "/" + System.currentTimeMillis() + ".jpg");
                ImageUtil.showSaveResult(CompoundImage.this, ImageUtil.saveFileToAblum(CompoundImage.this, resfile));
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                keyBack();
                break;
            case R.id.bt_share:
                // Sticker frames are hidden and the panel is told to hide before fl_img_bg is
                // captured.
                for (int i = 0; i < hSuperImageViews.size(); i++) {
                    hSuperImageViews.get(i).setFrameViewINVISIBLE(1);
                }
                if (mSpring.getCurrentValue() == 1) {
                    mSpring.setEndValue(0);
                }
                // Merges the source picture with a snapshot of the sticker frame, using the
                // picture's current display rectangle.
                newBitmap = ImageUtil.compoundImage(srcBitmap, ImageUtil.getBitmapFromView(fl_img_bg), rectF);
                shareMessage.setUmImage(new UMImage(CompoundImage.this, newBitmap));
                shareMessage.setShare_content("欢迎小伙伴下载星图实验室");
                shareMessage.setShare_url("http://app.example/share/intro.html");
                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                // Each popup item sends the same shareMessage to one share target; the save item
                // writes the image to disk instead.
                PopWindowUtils.getSharePopu(viewGroup, new PopWindowUtils.OnItemSelected() {
                    @Override
                    public void onClick(int itemID) {
                        switch (itemID) {
                            case R.id.tv_share_weixin_friend:
                                ShareManager.getInstance().shareMessage(CompoundImage.this, SHARE_MEDIA.WEIXIN, shareMessage);
                                break;
                            case R.id.tv_share_weixin_quan:
                                ShareManager.getInstance().shareMessage(CompoundImage.this, SHARE_MEDIA.WEIXIN_CIRCLE, shareMessage);
                                break;
                            case R.id.tv_share_qzone:
                                ShareManager.getInstance().shareMessage(CompoundImage.this, SHARE_MEDIA.QZONE, shareMessage);
                                break;
                            case R.id.tv_share_weibo:
                                ShareManager.getInstance().shareMessage(CompoundImage.this, SHARE_MEDIA.SINA, shareMessage);
                                break;
                            case R.id.tv_share_qq:
                                ShareManager.getInstance().shareMessage(CompoundImage.this, SHARE_MEDIA.QQ, shareMessage);
                                break;
                            case R.id.tv_share_ins:
                                ShareManager.getInstance().shareMessage(CompoundImage.this, SHARE_MEDIA.INSTAGRAM, shareMessage);
                                break;
                            case R.id.tv_share_save:
                                saveCompoundImage();
                                break;
                            case R.id.tv_share_tweibo:
                                ShareManager.getInstance().shareMessage(CompoundImage.this, SHARE_MEDIA.TENCENT, shareMessage);
                                break;
                        }
                    }
                }, false, false);
                break;
            case R.id.iv_sticker_shop:
                goStickerShop();
                break;
        }
    }

    public void goStickerShop() {
        // Hides the panel if it is fully shown, then opens the sticker shop 100 ms later.
        if (mSpring.getCurrentValue() == 1) {
            mSpring.setEndValue(0);
        }
        bt_back.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(CompoundImage.this, StickerGroupActivity.class);
                startActivity(intent);
            }
        }, 100);
    }

    /**
     * Used by both the back button and the back key; once a sticker has been added, it finishes
     * only after the confirmation dialog's callback runs.
     */
    public void keyBack() {
        if (mSpring.getCurrentValue() == 1) {
            mSpring.setEndValue(0);
        }
        if (is_editAble) {
            DialogUtil.getAlertDialog(CompoundImage.this, getString(R.string.dialog_title), getString(R.string.dialog_message), new DialogUtil.OnItemSelected() {
                @Override
                public void onClick(int itemID) {
                    finishActivity();
                }
            });
        } else {
            finishActivity();
        }
    }

    public void finishActivity() {
        // finish() runs 200 ms later, after keyBack has already set the spring's hide target.
        bt_back.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tapped sticker marks the image as edited, even if its load later fails.
        is_editAble = true;
        String res = gridviewDatas.get(current).get(position);

        final HSuperImageView hSuperImageView = new HSuperImageView(CompoundImage.this);
        // Drop point: half the display width, and half the display height minus 150 plus
        // increHeight. A 1080 by 1920 display with increHeight 10 gives (540, 820).
        final Point point = new Point(BaseDisplayManager.getInstance().getDisplayWidth(CompoundImage.this) / 2,
                (BaseDisplayManager.getInstance().getDisplayHeight(CompoundImage.this) / 2 - 150 + increHeight));
        hSuperImageView.setOnImageCrlClickListener(new HSuperImageView.OnImageCrlClickListener() {
            @Override
            public void onClickDelet() {
                // Deleting a sticker removes it from the frame and the list; when at most one
                // child remains in the frame, the offset returns to 2.
                fl_img_bg.removeView(hSuperImageView);
                hSuperImageViews.remove(hSuperImageView);
                if (fl_img_bg.getChildCount() <= 1) {
                    increHeight = 2;
                }
            }

            @Override
            public void currenImageCrlVisiable(HSuperImageView hSuperImageView) {
                // Showing one sticker's controls hides the frames of all the other stickers.
                if (hSuperImageViews != null) {
                    for (int i = 0; i < hSuperImageViews.size(); i++) {
                        HSuperImageView hSuperImageView1 = hSuperImageViews.get(i);
                        if (hSuperImageView1 != hSuperImageView) {
                            hSuperImageView1.setFrameViewINVISIBLE(1);
                        }
                    }

                }
            }
        });

        // Stickers are loaded with a 500 by 500 target size.
        ImageSize imageSize = new ImageSize(500, 500);

        ImageLoader.getInstance().loadImage(res, imageSize, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The view is added to the list and the frame only after its bitmap arrives, so a
                // failed load adds nothing. The frames of the earlier stickers are hidden so only
                // the new one shows its frame, and the panel is hidden.
                hSuperImageView.setImageBitmap(bitmap, point, 0, 0.7f);
                hSuperImageViews.add(hSuperImageView);
                for (int i = 0; i < hSuperImageViews.size() - 1; i++) {
                    hSuperImageViews.get(i).setFrameViewINVISIBLE(1);
                }
                fl_img_bg.addView(hSuperImageView);
                increHeight = increHeight + 2;
                mSpring.setEndValue(0);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void render() {
        // Linear map from the spring value to translationY. With panel height 600 and chooser
        // height 200, value 0 gives 600, 1 gives -200 and 0.5 gives 200; overshoot past 1 moves
        // the panel further up.
        double value = mSpring.getCurrentValue();
        float barPosition = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, ll_stickers_show.getHeight(), -ll_stiker_chose.getHeight());
        ll_stickers_show.setTranslationY(barPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyBack handles the back key and consumes it, so the default handling does not finish
        // the activity as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to ShareManager before the default handling.
        ShareManager.getInstance().setonActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Both bitmaps are recycled only when both exist; if nothing was shared, newBitmap is null
        // and neither is recycled.
        if (srcBitmap != null && newBitmap != null) {
            srcBitmap.recycle();
            newBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the group settings or shop screens, the list redraws from
        // myStickerGroupList.
        stickerHListViewAdapter.notifyDataSetChanged();
    }
}
