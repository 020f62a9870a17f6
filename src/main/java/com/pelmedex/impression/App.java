/*
 * Sets up shared services once per process, when the application is created: the database, the
 * sticker groups, the image loader singleton and the share manager, all given the application
 * context. The image loader configured here is the one that other screens reach through
 * ImageLoader.getInstance(), along with its disk cache. When the system reports low memory, the
 * loader's memory cache is emptied.
 */
package com.pelmedex.impression;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.manager.ShareManager;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class App extends Application {

    Context context;

    @Override
    public void onCreate() {
        // This must be stored before initData runs, because every init step reads this field and
        // would get null otherwise.
        context = getApplicationContext();
        initData();
        super.onCreate();
    }

    public void initData() {
        DbManager.getInstance().initDb(context);
        StickerGroupManager.getInstance().initSticker(context);
        initImageLoader();
        initUm();
    }

    public void initImageLoader() {
        // Images are decoded as RGB_565, which takes 2 bytes per pixel against 4 for ARGB_8888.
        // They are scaled exactly to the target and shown with a 200 ms fade-in over a placeholder
        // colour, and they are kept in both caches.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(new ColorDrawable(context.getResources().getColor(R.color.defaut_img_bg_color)))
                .displayer(new FadeInBitmapDisplayer(200, true, true, true))
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        File cacheDir = StorageUtils.getIndividualCacheDirectory(context);
        // The loader runs five threads. A weak memory cache lets the garbage collector reclaim
        // bitmaps, and the disk cache lives in the app's own cache directory with no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onLowMemory() {
        // Only the memory cache is emptied; cached files stay on disk, so later loads can still be
        // served from there.
        ImageLoader.getInstance().clearMemoryCache();
        super.onLowMemory();
    }

    public void initUm() {
        ShareManager.getInstance().initContext(context);
    }
}
