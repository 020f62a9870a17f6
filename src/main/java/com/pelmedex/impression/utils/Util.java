/*
 * Loads a whole file or a whole bitmap into one byte array in memory, using ImageUtil.closeQuietly
 * for the file stream.
 */
package com.pelmedex.impression.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Byte helpers for handing pictures to WeChat.
 */
public class Util {

    /**
     * The whole file's bytes, or null if it can't be read.
     */
    public static byte[] getBytes(String path) {
        File file = new File(path);
        // The buffer is sized from the file's length up front. A missing file has length 0, but
        // opening it then throws and the method returns null.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int len;
            // read may return fewer bytes than asked for, so the loop continues from offset until
            // the buffer is full or the file ends.
            while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
                offset += len;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            ImageUtil.closeQuietly(in);
        }
    }

    /**
     * The bitmap as PNG bytes; needRecycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
