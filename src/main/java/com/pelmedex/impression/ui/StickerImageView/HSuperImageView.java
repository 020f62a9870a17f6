/*
 * Keeps a sticker's pose as a centre, a scale and a rotation in degrees. updateMatrix turns that
 * pose into a matrix and the four drawn corners, which onDraw and every hit test share.
 * onTouchEvent picks a mode at ACTION_DOWN (delete handle, control handle, bitmap or nothing), and
 * later events of the gesture act on that mode only. This view reports the current-sticker change
 * and the delete tap to its listener but neither hides other frames nor removes itself.
 */
package com.pelmedex.impression.ui.StickerImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker placed on a photo. It fills its parent and draws the bitmap around a centre point with
 * a rotation and a scale. While its frame shows, the delete handle (top-left corner) removes it
 * and the control handle (bottom-right corner) scales and rotates it around its centre. A drag on
 * the sticker moves it and makes it the current one. Touches that miss it go on to the views
 * beneath.
 */
public class HSuperImageView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_CONTROL = 2;
    private static final int MODE_DELETE = 3;
    private static final float MIN_SCALE = 0.1f;

    private Bitmap bitmap;
    private PointF center = new PointF();
    private float rotation;
    private float scale = 1;
    private boolean frameVisible = true;
    private Matrix matrix = new Matrix();
    private Matrix inverse = new Matrix();
    /** Corners of the drawn bitmap: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners = new float[8];
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float handleRadius;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * These hold the pose and finger position captured at ACTION_DOWN on the control handle. The
     * control gesture is measured against them rather than step by step.
     */
    private float startDistance, startAngle, startScale, startRotation;
    private OnImageCrlClickListener onImageCrlClickListener;

    public interface OnImageCrlClickListener {
        /** The delete handle was tapped. */
        void onClickDelet();

        /** The sticker was touched and shows its frame; the others should hide theirs. */
        void currenImageCrlVisiable(HSuperImageView hSuperImageView);
    }

    public HSuperImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        controlPaint.setColor(Color.BLUE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setOnImageCrlClickListener(OnImageCrlClickListener onImageCrlClickListener) {
        this.onImageCrlClickListener = onImageCrlClickListener;
    }

    /**
     * point is the centre in this view's coordinates, and rotation is in degrees. Until this is
     * called, the view draws nothing and takes no touches.
     */
    public void setImageBitmap(Bitmap bitmap, Point point, float rotation, float scale) {
        this.bitmap = bitmap;
        this.center.set(point.x, point.y);
        this.rotation = rotation;
        this.scale = scale;
        invalidate();
    }

    /**
     * 0 shows the frame and its handles, any other value hides them.
     */
    public void setFrameViewINVISIBLE(int invisible) {
        frameVisible = invisible == 0;
        invalidate();
    }

    private void updateMatrix() {
        // The steps apply in order: centre the bitmap on the origin, scale, rotate about the
        // origin, then move to center. A 200 by 100 bitmap at scale 2, rotation 0 and centre (500,
        // 400) gets corners (300, 300), (700, 300), (700, 500) and (300, 500).
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(center.x, center.y);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!frameVisible) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // j wraps to 0 after the last corner, which closes the frame.
            int j = (i + 1) % 4;
            canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], framePaint);
        }
        // The delete handle carries a cross, the control handle a plain dot.
        float dx = corners[0];
        float dy = corners[1];
        float mark = handleRadius / 2;
        canvas.drawCircle(dx, dy, handleRadius, deletePaint);
        canvas.drawLine(dx - mark, dy - mark, dx + mark, dy + mark, markPaint);
        canvas.drawLine(dx - mark, dy + mark, dx + mark, dy - mark, markPaint);
        canvas.drawCircle(corners[4], corners[5], handleRadius, controlPaint);
        canvas.drawCircle(corners[4], corners[5], mark / 2, markPaint);
    }

    private boolean onHandle(float x, float y, int corner) {
        // The handles take touches a little beyond their drawn circle.
        float dx = x - corners[corner * 2];
        float dy = y - corners[corner * 2 + 1];
        // At density 2 the drawn radius is 24 pixels, and a touch within 36 pixels still counts.
        float reach = handleRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    private boolean onBitmap(float x, float y) {
        // This uses the matrix from the last updateMatrix, which onTouchEvent refreshes first.
        // invert fails for a matrix that collapses the bitmap, such as scale 0 passed to
        // setImageBitmap, and then no point is on the bitmap.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshes corners and matrix from the current pose, so the hit tests below work
                // on the frame as it now stands.
                updateMatrix();
                // Handles are tried before the bitmap, so a handle overlapping the sticker wins.
                // Handles respond only while the frame shows.
                if (frameVisible && onHandle(x, y, 0)) {
                    mode = MODE_DELETE;
                } else if (frameVisible && onHandle(x, y, 2)) {
                    mode = MODE_CONTROL;
                    startDistance = distance(x, y);
                    startAngle = angle(x, y);
                    startScale = scale;
                    startRotation = rotation;
                } else if (onBitmap(x, y)) {
                    mode = MODE_DRAG;
                    frameVisible = true;
                    if (onImageCrlClickListener != null) {
                        onImageCrlClickListener.currenImageCrlVisiable(this);
                    }
                } else {
                    // Not on this sticker: a sticker or the photo beneath may take it.
                    mode = MODE_NONE;
                    // Returning false on ACTION_DOWN means the rest of this gesture is not sent to
                    // this view.
                    return false;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Dragging is applied step by step: each move adds the change since the
                    // previous event.
                    center.offset(x - lastX, y - lastY);
                } else if (mode == MODE_CONTROL && startDistance > 0) {
                    // Scale follows the ratio of finger distances from the centre, and rotation
                    // follows the change of angle. Starting 100 pixels away at 0 degrees with
                    // scale 1 and rotation 0, a finger now 150 away at 30 degrees gives scale 1.5
                    // and rotation 30. A ratio under 0.1 stops at MIN_SCALE, and a press exactly
                    // on the centre leaves startDistance 0, which skips the update.
                    scale = Math.max(MIN_SCALE, startScale * distance(x, y) / startDistance);
                    rotation = startRotation + angle(x, y) - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Delete fires only if the finger is still on the delete handle when lifted, so
                // sliding off abandons it.
                if (mode == MODE_DELETE && onHandle(x, y, 0) && onImageCrlClickListener != null) {
                    mode = MODE_NONE;
                    onImageCrlClickListener.onClickDelet();
                    return true;
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        // Reached only for other actions, such as extra pointers.
        return mode != MODE_NONE;
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - center.x, y - center.y);
    }

    private float angle(float x, float y) {
        // With y growing downward, a positive angle is clockwise on screen, the same direction in
        // which postRotate turns the bitmap.
        return (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }
}
