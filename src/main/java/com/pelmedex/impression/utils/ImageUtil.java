/*
 * Turns views and files into bitmaps, writes bitmaps and files to disk, hands saved files to the
 * media scanner and lays one bitmap over another at full resolution. A save typically goes from
 * getBitmapFromView or compoundImage to saveBitmap, then saveFileToAblum, then showSaveResult. The
 * file helpers report failure by returning null or false instead of throwing.
 */
package com.pelmedex.impression.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.pelmedex.impression.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap and image file helpers for saving, sharing and composing pictures.
 */
public class ImageUtil {

    /**
     * Longest side of the thumbnails that getThumbnailByPath decodes.
     */
    private static final int THUMBNAIL_SIZE = 200;

    /**
     * Draws the view as it is laid out now into a new bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG to dir + fileName; null if it can't be written.
     */
    public static File saveBitmap(Bitmap bitmap, String dir, String fileName) {
        // dir is joined by plain concatenation, so it must end with a separator: "/a/" and "b.jpg"
        // give /a/b.jpg.
        File file = new File(dir + fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90 of 100. JPEG has no alpha channel, so any transparency in the bitmap
            // is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after either return. out is still null when opening the file failed, and
            // closeQuietly skips null.
            closeQuietly(out);
        }
    }

    /**
     * Asks the media scanner to add the file to the album. False when there is no file to add.
     */
    public static boolean saveFileToAblum(Context context, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // The broadcast only asks the scanner to index the file and doesn't wait for the scan, so
        // true means the request was sent.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * Tells the user whether a save to the album worked. Saves run on threads of their own, so the
     * toast is handed to the UI thread.
     */
    public static void showSaveResult(final Activity activity, final boolean saved) {
        // runOnUiThread runs the toast at once on the UI thread and posts it from any other
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(saved ? R.string.save_to_ablum_success
                        : R.string.save_to_ablum_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The rotation in degrees that the file's EXIF orientation asks for; 0 without one.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as normal and ends at 0, as do the flipped and transposed
            // orientations that the switch doesn't list.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Lays the part of layer inside rect (the photo's bounds on screen) over src at src's size, so
     * what was placed on the photo lands at the same spot of the full picture. A null rect takes
     * the whole layer.
     */
    public static Bitmap compoundImage(Bitmap src, Bitmap layer, RectF rect) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // rect.round overwrites from's bounds with the rect rounded to whole pixels.
        Rect from = new Rect(0, 0, layer.getWidth(), layer.getHeight());
        if (rect != null) {
            rect.round(from);
        }
        // The chosen part of layer is scaled to src's full size. For example, a 540×720 screen
        // area over a 1080×1440 photo is drawn at twice its size.
        canvas.drawBitmap(layer, from, new Rect(0, 0, src.getWidth(), src.getHeight()), null);
        return result;
    }

    /**
     * Decodes the image at a reduced size, its longest side near THUMBNAIL_SIZE.
     */
    public static Bitmap getThumbnailByPath(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        // Integer division picks the sample size. A 1600-pixel side gives 8 and a 900-pixel side
        // gives 4, while any image under 400 pixels keeps 1 and decodes at full size. An
        // unreadable file reports -1 sizes and also gets 1.
        options.inSampleSize = Math.max(1, longest / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        // Returns null if the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Copies the file's bytes; false if either file can't be used.
     */
    public static boolean copyImageFile(File fromFile, File toFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            // Copies in 8 KB chunks until read returns -1 at the end of the file. The output
            // stream creates toFile or truncates it.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whichever step failed, and either one may still be null.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Package-private so that Util can share it. Close errors are logged and swallowed so they
     * don't change the caller's result.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
