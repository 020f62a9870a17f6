/*
 * Stand-in for the android-gif-drawable library (pl.droidsonroids.gif), whose decoder is native
 * code that can't load here: a plain Drawable that shows the first frame of a GIF file, decoded
 * with BitmapFactory. No animation.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * @throws IOException when the file is missing, is not a GIF or can't be decoded
     */
    public GifDrawable(String filePath) throws IOException {
        byte[] header = new byte[6];
        InputStream in = new FileInputStream(filePath);
        try {
            int read = 0;
            while (read < header.length) {
                int n = in.read(header, read, header.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (read < header.length || !new String(header, "US-ASCII").startsWith("GIF8")) {
                throw new IOException("Not a GIF file: " + filePath);
            }
        } finally {
            in.close();
        }
        mBitmap = BitmapFactory.decodeFile(filePath);
        if (mBitmap == null) {
            throw new IOException("Can't decode " + filePath);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
