package com.pelmedex.impression.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelmedex.impression.model.MyStickerGroup;
import com.pelmedex.impression.utils.BaseStorageManager;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerImageDownLoadManger {

    /**
     * Images saved so far; written only by the download thread, read by the Handler when it
     * reports progress.
     */
    private int currentNum = 0;
    /**
     * Fixed at construction, so URLs added to the group later are not downloaded.
     */
    private int totalSize;

    private Handler handler;
    private Thread thread;
    private Context context;
    private MyStickerGroup myStickerGroup;
    private Set<ImageDownLoadListener> imageDownLoadListenerList;
    /**
     * Local file URIs in download order, filled by the thread and copied into the group when
     * message 1 arrives.
     */
    List<String> sticker_local_paths = new ArrayList<>();

    /**
     * There is no separate start call; building the object begins the download. The no-argument
     * Handler binds to the current thread's Looper, so construction needs a thread that has one.
     */
    public StickerImageDownLoadManger(final Context context, final MyStickerGroup myStickerGroup) {
        this.context = context;
        this.myStickerGroup = myStickerGroup;
        imageDownLoadListenerList = new HashSet<ImageDownLoadListener>();
        // With 8 URLs the thread sends message 0 seven times, then message 1 after the eighth
        // image.
        totalSize = myStickerGroup.getImage_urls().size();

        // The Handler is built before the thread starts because the thread posts to it. Message 0
        // carries progress, 1 means every image is done and 2 that one failed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        // 下载中；
                        notifyProcess(currentNum, totalSize);
                        break;
                    case 1:
                        // 下载完成；
                        myStickerGroup.getImage_urls().clear();
                        myStickerGroup.getImage_urls().addAll(sticker_local_paths);
                        if (StickerGroupManager.getInstance().addOneDownloadStickerGroup(myStickerGroup)) {
                            notifySuccess();
                        } else {
                            notifyFail();
                            // After a failed save the group is left with no URLs at all.
                            myStickerGroup.getImage_urls().clear();
                        }

                        break;
                    case 2:
                        // 下载失败；
                        notifyFail();
                        break;

                }
            }

        };


        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File group_dir = new File(BaseStorageManager.getInstance().getStickerTempDir() + File.separator
                        + String.valueOf(myStickerGroup.getId()));
                if (!group_dir.exists()) {
                    // mkdir creates only the last folder level; if the temp directory is absent,
                    // writing the file throws and message 2 is sent.
                    group_dir.mkdir();
                }
                // A file is named by its URL's hashCode. An IOException ends the download with
                // message 2. With no URLs, no message is sent at all.
                for (int i = 0; i < totalSize; i++) {
                    File file = new File(group_dir, String.valueOf(myStickerGroup.getImage_urls().get(i).hashCode()));
                    try {
                        if (downFileFromUrl(context,myStickerGroup.getImage_urls().get(i), file)) {
                            sticker_local_paths.add("file://" + file.getAbsolutePath());
                            currentNum = currentNum + 1;
                            if (currentNum == totalSize) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                        return;
                    }
                }
            }
        });

        thread.start();

    }

    /**
     * Opens the URL through Universal Image Loader's BaseImageDownloader and copies it into
     * targetFile, replacing any earlier content. The input stream is closed even if opening the
     * file fails. Returns true whenever no exception is thrown.
     */
    public boolean downFileFromUrl(Context context,String uri, File targetFile) throws IOException {
        final BaseImageDownloader imageDownloader = new BaseImageDownloader(context);
        final InputStream input = imageDownloader.getStream(uri, null);
        try {
            final OutputStream output = new BufferedOutputStream(new FileOutputStream(targetFile), IoUtils.DEFAULT_BUFFER_SIZE);
            try {
                IoUtils.copyStream(input, output, null);
            } finally {
                IoUtils.closeSilently(output);
            }
        } finally {
            IoUtils.closeSilently(input);
        }
        return true;
    }

    /**
     * Runs on the Handler's thread, like notifySuccess and notifyFail.
     */
    public void notifyProcess(int currentNum, int totalSize) {

        for (ImageDownLoadListener imageDownLoadListener : imageDownLoadListenerList) {
            imageDownLoadListener.Onloading(currentNum, totalSize);
        }

    }
    public void notifySuccess() {
        for (ImageDownLoadListener imageDownLoadListener : imageDownLoadListenerList) {
            imageDownLoadListener.OnSuccess();
        }

    }
    public void notifyFail() {
        for (ImageDownLoadListener imageDownLoadListener : imageDownLoadListenerList) {
            imageDownLoadListener.OnFail();
        }

    }
    /**
     * All three callbacks run on the thread that created the manager, through its Handler.
     */
    public interface ImageDownLoadListener {
        void Onloading(int currentNum, int totalSize);
        void OnSuccess();
        void OnFail();

    }
    /**
     * Null and already-registered listeners are ignored; a listener added after the final message
     * gets no callback.
     */
    public void addImageDownLoadListener(ImageDownLoadListener imageDownLoadListener) {
        if (imageDownLoadListener != null && !imageDownLoadListenerList.contains(imageDownLoadListener)) {
            imageDownLoadListenerList.add(imageDownLoadListener);
        }
    }
    /**
     * Null or unknown listeners are ignored.
     */
    public void removeImageDownLoadListener(ImageDownLoadListener imageDownLoadListener) {
        if (imageDownLoadListener != null && imageDownLoadListenerList.contains(imageDownLoadListener)) {
            imageDownLoadListenerList.remove(imageDownLoadListener);
        }
    }
}
