/*
 * Shows one wallpaper full-screen and lets the user zoom it, save it, set it as wallpaper or share
 * it. The WallpaperModel extra names the original image URL; Universal Image Loader downloads it
 * into its disk cache, and the cached file becomes the shared state that every menu action reads.
 * Taps on the image open one of two popup menus, and their item ids all go through setGoPage. Slow
 * work (saving, setting the wallpaper) runs on plain threads; setting the wallpaper reports back
 * through a Handler so the dialog and toast are handled on the main thread.
 */
package com.pelmedex.impression.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmedex.impression.R;
import com.pelmedex.impression.manager.ShareManager;
import com.pelmedex.impression.model.ShareMessage;
import com.pelmedex.impression.model.WallpaperModel;
import com.pelmedex.impression.utils.BaseDisplayManager;
import com.pelmedex.impression.utils.BaseStorageManager;
import com.pelmedex.impression.utils.DialogUtil;
import com.pelmedex.impression.utils.ImageUtil;
import com.pelmedex.impression.utils.PopWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 壁纸的预览
 */
public class WallpaperPriview extends BaseActivity {
    private ImageView iv_mp_pre;
    private WallpaperModel wallpaperModel;
    private RelativeLayout rl_wallpager_bg;// 加载框
    /**
     * The original image in the loader's disk cache. It is filled in initData if the URL is
     * already cached, and replaced in onLoadingComplete.
     */
    private File file;
    private PhotoViewAttacher mAttacher;
    private PopupWindow popupLWindow;// 左右
    private PopupWindow popupBWindow; // 底部
    /**
     * Display height, used to split taps between the top menu and the bottom menu.
     */
    private int screenHeight;
    private boolean is_finished_loading = false;
    /**
     * One message object reused for every share; each share overwrites its image, text and URL.
     */
    private ShareMessage shareMessage = new ShareMessage();
    /**
     * cacheOnDisk(true) is what lets getDiskCache().get(url) find the original file after loading.
     * RGB_565 stores 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper_priview);
        // initData may already have called finish(). The early return skips view setup, which
        // would dereference the null model.
        initData();
        // 没有壁纸数据时页面已关闭
        if (wallpaperModel == null)
            return;
        initView();
        screenHeight = BaseDisplayManager.getInstance().getDisplayHeight(this);
        // Sets up QQ login for the share manager; it pairs with the forwarding in
        // onActivityResult.
        ShareManager.getInstance().setQQSSO(this);
    }

    /**
     * 获取数据
     */
    public void initData() {

        // getExtras() is read without a null check, so callers must always put the
        // "wallpaperModel" extra.
        wallpaperModel = (WallpaperModel) getIntent().getExtras().get(
                "wallpaperModel");
        if (wallpaperModel == null)
            finish();
        else
            file = ImageLoader.getInstance().getDiskCache()
                    .get(wallpaperModel.getOriginal_img_url()); // 获取原图

    }

    /**
     * 初始化view
     */
    public void initView() {
        iv_mp_pre = (ImageView) findViewById(R.id.iv_mp_pre);
        rl_wallpager_bg = (RelativeLayout) findViewById(R.id.rl_wallpager_bg);
        // Hidden while the tap listener is wired, then shown again just before the load starts.
        rl_wallpager_bg.setVisibility(View.INVISIBLE);

        // The attacher gives the image view its pinch-zoom and reports taps with view coordinates.
        mAttacher = new PhotoViewAttacher(iv_mp_pre);
        mAttacher
                .setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {

                        if (is_finished_loading) {
                            // Taps from just above 0 to 100 px below the middle open the
                            // left/right menu. With screenHeight 1920 that limit is 1060, so y =
                            // 1000 opens it and y = 1200 opens the bottom menu.
                            if (0 < y && y <= 100 + screenHeight / 2)
                                // 如果Y坐标在上面
                                if (popupLWindow != null
                                        && popupLWindow.isShowing()) {
                                    popupLWindow.dismiss();
                                } else {
                                    popupLWindow = PopWindowUtils
                                            .getWallpaperLPopu(iv_mp_pre,
                                                    new PopWindowUtils.OnItemSelected() {
                                                        @Override
                                                        public void onClick(
                                                                int itemID) {
                                                            setGoPage(itemID);
                                                        }
                                                    });
                                }
                            else {
                                if (popupBWindow != null
                                        && popupBWindow.isShowing()) {
                                    popupBWindow.dismiss();
                                } else {
                                    popupBWindow = PopWindowUtils
                                            .getWallpaperBPopu(iv_mp_pre,
                                                    new PopWindowUtils.OnItemSelected() {
                                                        @Override
                                                        public void onClick(
                                                                int itemID) {
                                                            setGoPage(itemID);
                                                        }
                                                    });
                                }
                            }
                        }
                    }
                });

        rl_wallpager_bg.setVisibility(View.VISIBLE);
        // Loads into memory only (no target view); the bitmap is placed on the image view in
        // onLoadingComplete.
        ImageLoader.getInstance().loadImage(wallpaperModel.getOriginal_img_url(), null,
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view,
                                                FailReason failReason) {
                        // Without the original image the screen has nothing to act on, so it
                        // closes.
                        finish();
                    }

                    @Override
                    public void onLoadingComplete(String url, View view,
                                                  Bitmap loadedImage) {
                        rl_wallpager_bg.setVisibility(View.INVISIBLE);
                        // Uses the URL the loader reports, so file points at the freshly cached
                        // original rather than the value found in initData.
                        file = ImageLoader.getInstance().getDiskCache()
                                .get(url); // 获取原图
                        // The menus, which act on file, open only from now on.
                        is_finished_loading = true;
                        iv_mp_pre.setImageBitmap(loadedImage);
                        // CENTER_CROP fills the screen. The zoom range is then limited to 1x–1.3x,
                        // with a double-tap medium step at 1.1x.
                        mAttacher
                                .setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mAttacher.setMediumScale(1.1f);
                        mAttacher.setMaximumScale(1.3f);
                        mAttacher.setMinimumScale(1f);
                    }

                    @Override
                    public void onLoadingCancelled(String url, View view) {
                        
                    }
                });

    }

    /**
     * 左右侧菜单操作
     */
    public void setGoPage(int itemID) {
        // Item ids from the left/right menu, the bottom menu and the share menu all arrive here.
        // Ids not listed do nothing.
        switch (itemID) {
            case R.id.rl_wallpaper_lmenu_back:

                // The finish is posted on the image view's queue to run 300 ms later, not at once.
                iv_mp_pre.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);

                break;
            case R.id.rl_wallpaper_lmenu_save:

                // Saving and setting both read file, which the load-complete gate guarantees has
                // been refreshed.
                saveWallPaper(file);
                break;
            case R.id.rl_wallpaper_lmenu_preview:
                // The thread is built here on the main thread, so its dialog and Handler belong to
                // the main thread.
                new WallpaerSetThread(this, file).start();
                break;
            case R.id.rl_wallpaper_lmenu_share:
                // The share image is a thumbnail made from the cached original file, not the full
                // bitmap.
                UMImage umImage = new UMImage(this,
                        ImageUtil.getThumbnailByPath(this, file.getAbsolutePath()));
                shareMessage.setUmImage(umImage);
                shareMessage.setShare_content("欢迎小伙伴下载示例应用");
                shareMessage.setShare_url("http://share.example/app/index.html");
                PopWindowUtils.getSharePopu(iv_mp_pre, new PopWindowUtils.OnItemSelected() {
                    @Override
                    public void onClick(int itemID) {

                        // Each share item maps to one SHARE_MEDIA platform, and all of them send
                        // the same shareMessage.
                        switch (itemID) {
                            case R.id.tv_share_weixin_friend:
                                ShareManager.getInstance().shareMessage(WallpaperPriview.this, SHARE_MEDIA.WEIXIN, shareMessage);
                                break;
                            case R.id.tv_share_weixin_quan:
                                ShareManager.getInstance().shareMessage(WallpaperPriview.this, SHARE_MEDIA.WEIXIN_CIRCLE, shareMessage);
                                break;
                            case R.id.tv_share_qzone:
                                ShareManager.getInstance().shareMessage(WallpaperPriview.this, SHARE_MEDIA.QZONE, shareMessage);
                                break;
                            case R.id.tv_share_weibo:
                                ShareManager.getInstance().shareMessage(WallpaperPriview.this, SHARE_MEDIA.SINA, shareMessage);
                                break;
                            case R.id.tv_share_qq:
                                ShareManager.getInstance().shareMessage(WallpaperPriview.this, SHARE_MEDIA.QQ, shareMessage);
                                break;
                            case R.id.tv_share_ins:
                                ShareManager.getInstance().shareMessage(WallpaperPriview.this, SHARE_MEDIA.INSTAGRAM, shareMessage);
                                break;
                            case R.id.tv_share_tweibo:
                                ShareManager.getInstance().shareMessage(WallpaperPriview.this, SHARE_MEDIA.TENCENT, shareMessage);
                                break;
                        }

                    }
                }, true, false);

                break;

        }
    }

    /**
     * 设置壁纸
     */
    public boolean setWallPaper(File file) {
        WallpaperManager mWallpaper = WallpaperManager.getInstance(this);
        // The file is decoded at full size, and this method is called from WallpaerSetThread's
        // worker thread. It tells whether the wallpaper was set.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        try {
            mWallpaper.setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the method reports false, which the worker thread turns into
            // message 1.
            return false;
        }
        return true;
    }

    /**
     * 设置锁屏壁纸
     */
    private void SetLockWallPaper(File file) {

        // The lock-screen setter is looked up by name through reflection. If it is absent or
        // fails, the Throwable is only logged and the success toast is skipped.
        try {
            WallpaperManager mWallManager = WallpaperManager.getInstance(this);
            Class wallpaperManagerClass = mWallManager.getClass();
            Method setWallPaperMethod = wallpaperManagerClass.getMethod(
                    "setBitmapToLockWallpaper", Bitmap.class);
            setWallPaperMethod.invoke(mWallManager,
                    BitmapFactory.decodeFile(file.getAbsolutePath()));
            Toast.makeText(this, "锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 将URl地址的文件拷贝到指定的缓存位置
     */
    public File getJpgFileFromUrlFile(File urlFile) {
        // Builds a "temp" folder inside the loader's cache directory. mkdir creates only that last
        // level.
        File cacheDir = new File(StorageUtils.getCacheDirectory(this), "/temp");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // The name is the current time in milliseconds, e.g. 1700000000000.jpg.
        File imgFile = new File(cacheDir, "/" + System.currentTimeMillis()
                + ".jpg");
        ImageUtil.copyImageFile(urlFile, imgFile);
        return imgFile;
    }

    /**
     * 保存图片到专辑
     */
    public void saveWallPaper(final File file) {
        // Copying and adding to the gallery run off the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Each save gets a new millisecond-stamped name in the wallpaper folder, so
                // repeated saves keep separate copies.
                File toFile = new File(BaseStorageManager.getInstance()
                        .getWallpaperDir(), "/" + System.currentTimeMillis()
                        + ".jpg");
                ImageUtil.copyImageFile(file, toFile);
                // The album insert's result is passed to showSaveResult, which reports it to the
                // user.
                ImageUtil.showSaveResult(WallpaperPriview.this, ImageUtil.saveFileToAblum(WallpaperPriview.this, toFile));

            }
        }).start();

    }

    /**
     * 创建一个setas的Intent
     */
    public static Intent createSetAsIntent(Uri dataUri, String inType) {
        String type = inType;
        String scheme = dataUri.getScheme();

        // For file URIs the type comes from the extension. For example, /x/a.JPG gives "jpg",
        // which maps to image/jpeg. Other schemes keep inType.
        if (scheme.equals("file")) {
            int lastDot = dataUri.getPath().lastIndexOf('.');
            if (lastDot != -1) {
                String ext = dataUri.getPath().substring(lastDot + 1)
                        .toLowerCase();
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        // ACTION_ATTACH_DATA is the "set as" request. The type is given both as the intent type
        // and as a "mimeType" extra.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(dataUri, type);
        intent.putExtra("mimeType", type);
        return intent;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Open menus are closed when the screen stops, so none stay attached after it leaves view.
        if (popupBWindow != null) {
            popupBWindow.dismiss();
        }
        if (popupLWindow != null) {
            popupLWindow.dismiss();
        }
    }

    /**
     * The thread applies the wallpaper, then signals what 0, or 1 when that failed, so the dialog
     * and toast are handled on the UI thread.
     */
    class WallpaerSetThread extends Thread {
        File file;
        Dialog dialog;

        public WallpaerSetThread(Activity activity, File file) {
            this.file = file;
            // The progress dialog is created when the thread is built, before run() starts.
            dialog = DialogUtil.getProcessDialog(activity, "正在设置壁纸");
        }

        /**
         * A Handler built with no Looper binds to the constructing thread's looper, which is the
         * main thread here. That is what lets handleMessage touch the dialog and toasts.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (dialog != null) {
                        dialog.dismiss();
                        Toast.makeText(WallpaperPriview.this, "壁纸设置成功",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (dialog != null) {
                    dialog.dismiss();
                    Toast.makeText(WallpaperPriview.this, "壁纸设置失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        @Override
        public void run() {
            super.run();
            // setWallPaper runs on this worker thread; only its boolean result crosses to the
            // Handler.
            handler.sendEmptyMessage(setWallPaper(file) ? 0 : 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The share manager is given the result first so share and login callbacks can finish.
        ShareManager.getInstance().setonActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

    }

}
