// Stand-in for the app's customised TouchImageView (not served by any registry here): an image view
// that shows its image fitted and centred, zooms with a pinch or a double tap, pans while zoomed,
// and keeps a watermark view on the bottom-right corner of the shown image, above the bottom button
// bar whose height the listener reports (getButtonViewOffset).
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public interface ITouchImageViewListener {
        int getButtonViewOffset();
    }

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;
    private static final long WATERMARK_ANIMATION_MS = 300;

    private final Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float zoom = 1f;
    private ImageView ivWatermark;
    private ITouchImageViewListener listener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setIvWatermark(ImageView watermark) {
        ivWatermark = watermark;
        updateWatermark();
    }

    public void setInterface(ITouchImageViewListener value) {
        listener = value;
    }

    /** Moves the watermark to the corner of the image as it is shown now. */
    public void updateWatermark() {
        float[] target = watermarkPosition(listener != null ? listener.getButtonViewOffset() : 0);
        if (target != null) {
            ivWatermark.animate().cancel();
            ivWatermark.setX(target[0]);
            ivWatermark.setY(target[1]);
        }
    }

    /** Slides the watermark to its place for a bottom button bar that is now hidden (true) or shown. */
    public void animateWatermark(boolean buttonsHidden) {
        int offset = buttonsHidden || listener == null ? 0 : listener.getButtonViewOffset();
        float[] target = watermarkPosition(offset);
        if (target != null) {
            ivWatermark.animate().x(target[0]).y(target[1]).setDuration(WATERMARK_ANIMATION_MS).start();
        }
    }

    /** The watermark's x and y in its parent, or null when there is no watermark, image or parent. */
    private float[] watermarkPosition(int buttonOffset) {
        if (ivWatermark == null || !(ivWatermark.getParent() instanceof View) || !currentImageRect()) {
            return null;
        }
        int[] own = new int[2];
        int[] parent = new int[2];
        getLocationInWindow(own);
        ((View) ivWatermark.getParent()).getLocationInWindow(parent);
        float right = Math.min(imageRect.right, getWidth());
        float bottom = Math.min(imageRect.bottom, getHeight() - buttonOffset);
        return new float[]{
                own[0] - parent[0] + right - ivWatermark.getWidth(),
                own[1] - parent[1] + bottom - ivWatermark.getHeight()
        };
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!currentImageRect()) {
            return false;
        }
        return direction < 0 ? imageRect.left < -1f : imageRect.right > getWidth() + 1f;
    }

    /** Shows the whole image, fitted and centred. */
    private void fitImage() {
        // the super constructor sets the image before this class's fields exist
        if (imageRect == null) {
            return;
        }
        Drawable drawable = getDrawable();
        zoom = 1f;
        imageMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(imageMatrix);
        updateWatermark();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
        imageMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        applyMatrix();
    }

    /** Keeps the image on the view (centred where it is smaller) and shows the new matrix. */
    private void applyMatrix() {
        if (currentImageRect()) {
            float dx = imageRect.width() <= getWidth() ? getWidth() / 2f - imageRect.centerX()
                    : Math.min(0f, -imageRect.left) + Math.max(0f, getWidth() - imageRect.right);
            float dy = imageRect.height() <= getHeight() ? getHeight() / 2f - imageRect.centerY()
                    : Math.min(0f, -imageRect.top) + Math.max(0f, getHeight() - imageRect.bottom);
            imageMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(imageMatrix);
        updateWatermark();
    }

    /** Puts the shown image's bounds, in this view, into imageRect; false when there is no image. */
    private boolean currentImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(imageRect);
        return true;
    }
}
