/*
 * Stand-in for the Umeng social share SDK: an image to share, wrapping a file or a bitmap. A
 * bitmap is written to a PNG in the cache dir when the share needs it as a file.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {

    private final Context mContext;
    private File mFile;
    private final Bitmap mBitmap;

    public UMImage(Context context, File file) {
        mContext = context.getApplicationContext();
        mFile = file;
        mBitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mContext = context.getApplicationContext();
        mBitmap = bitmap;
    }

    /**
     * The image as a file, or null when there is none to give.
     */
    public File toFile() {
        if (mFile == null && mBitmap != null && !mBitmap.isRecycled()) {
            File file = new File(mContext.getCacheDir(),
                    "umeng_share_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                mFile = file;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mFile != null && mFile.exists() ? mFile : null;
    }
}
