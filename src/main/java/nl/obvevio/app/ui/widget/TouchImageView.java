/*
 * An image viewer where the view draws through its own matrix, and every change is a step on that
 * matrix followed by applyMatrix. fitImage resets the matrix whenever the drawable, the view size
 * or the zoom limits change. Pinches reported by the ScaleGestureDetector scale it through zoomBy,
 * and single-finger moves translate it. After each step applyMatrix pulls the image back onto the
 * screen.
 */
package nl.obvevio.app.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and lets the user pinch-zoom it between the minimum and maximum
 * zoom level (1 = fitted) and drag it while zoomed in.
 */
public class TouchImageView extends ImageView {

    /**
     * Holds the whole current transform; zooming and dragging post onto it rather than rebuilding
     * it.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float minZoom = 1F;
    private float maxZoom = 3F;
    /**
     * The zoom relative to the fitted scale, kept in step with the matrix so zoomBy can clamp the
     * total.
     */
    private float zoom = 1F;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix given through setImageMatrix is only used in the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true lets the detector measure the next factor from the current span,
                // so each factor is one step that zoomBy multiplies in.
                return true;
            }
        });
    }

    /**
     * Refitting throws away the current zoom and drag.
     */
    public void setMinZoomLevel(float minZoom) {
        this.minZoom = minZoom;
        fitImage();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        fitImage();
    }

    /**
     * Multiplies the zoom by factor around (focusX, focusY), clamped to the zoom limits.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
        // Scales by the ratio of new to old zoom, so the matrix ends at exactly the clamped zoom:
        // at zoom 2, factor 2 and maxZoom 3, newZoom is 3 and the step is 1.5.
        matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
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
        // Drags only when a single finger moves and no pinch is running, so a pinch's focus shifts
        // do not also pan the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        // Updated on every event, the down event included, so the first move measures from where
        // the finger touched.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Centers the image scaled to fit the view, at the minimum zoom level.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Called by ImageView's constructor before this class's fields are set.
        if (scaleDetector == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // Maps the drawable's own size onto the view, keeping its aspect ratio and centering it.
        // zoom is then reset to 1, so zoomBy(minZoom) lands exactly on the minimum level.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1F;
        zoomBy(minZoom, getWidth() / 2F, getHeight() / 2F);
    }

    /**
     * Keeps the image on screen (centered along an axis where it is smaller than the view) and
     * shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            // The drawable bounds mapped through the matrix give where the image now sits on
            // screen, and each axis gets its own correction.
            matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * Correction along one axis for an image spanning start to end in a view of size. If the image
     * is smaller than the view, the shift centers it: 10 to 70 in 100 moves by 10, to 20 to 80. If
     * it is larger, an edge that left a gap is pulled back: -150 to 50 moves by 50, to -100 to
     * 100.
     */
    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - end - start) / 2;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
