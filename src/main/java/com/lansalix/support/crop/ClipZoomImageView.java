/*
 * Lets the user place an image under a square crop frame and cut out what the frame shows. The
 * view draws through its own matrix: onLayout fits the image to the frame, the pinch and drag
 * detectors post changes onto that same matrix, and keepFrameCovered corrects each change so the
 * frame stays filled. getClippedBitmap renders the view and cuts the frame out of it. The frame is
 * worked out from the width, height and horizontalPadding each time it is used.
 */
package com.lansalix.support.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image under the crop frame: pinch to zoom, drag to move, never smaller than the centred
 * square frame (the view's width less the horizontal padding on each side).
 */
public class ClipZoomImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private int horizontalPadding;
    /**
     * False until onLayout has fitted the current drawable; setImageDrawable clears it, so a new
     * image is fitted even when the layout does not change.
     */
    private boolean fitted = false;

    public ClipZoomImageView(Context context) {
        super(context);
        // With the MATRIX scale type, setImageMatrix decides where the image is drawn.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point between the fingers in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the old position less the new one, so they are negated to move
                // the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if ((changed || !fitted) && getDrawable() != null && getWidth() > 0) {
            fitted = true;
            matrix.reset();
            Drawable d = getDrawable();
            // The larger ratio makes the shorter side match the frame: a 400x200 image with a 300
            // frame gets max(0.75, 1.5) = 1.5, so it becomes 600x300 and covers the frame.
            float scale = Math.max(frameSize() / (float) Math.max(1, d.getIntrinsicWidth()),
                    frameSize() / (float) Math.max(1, d.getIntrinsicHeight()));
            matrix.postScale(scale, scale);
            // Centres the scaled image in the view, where the frame is centred as well.
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                    (getHeight() - d.getIntrinsicHeight() * scale) / 2);
            setImageMatrix(matrix);
        }
    }

    private int frameSize() {
        return getWidth() - horizontalPadding * 2;
    }

    private RectF frame() {
        float top = (getHeight() - frameSize()) / 2f;
        return new RectF(horizontalPadding, top, horizontalPadding + frameSize(), top + frameSize());
    }

    /**
     * Scales up and shifts the image back so that it always covers the frame.
     */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(image);
        RectF frame = frame();
        // A ratio above 1 means the image is narrower or shorter than the frame: a 240-wide image
        // over a 300 frame is scaled by 1.25 about the frame centre, then mapped again.
        float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
        if (scale > 1f) {
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(image);
        }
        // Once the image is at least as big as the frame, an edge left inside the frame is pushed
        // back to the frame's edge on each axis.
        float dx = image.left > frame.left ? frame.left - image.left
                : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top
                : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always taking the touch lets both detectors follow the whole gesture.
        return true;
    }

    /**
     * What the frame shows, as a square bitmap.
     */
    public Bitmap getClippedBitmap() {
        // The view is drawn at its current matrix into a bitmap of its full size; the frame's left
        // and top are cut to whole pixels.
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        RectF frame = frame();
        return Bitmap.createBitmap(whole, (int) frame.left, (int) frame.top, frameSize(), frameSize());
    }
}
