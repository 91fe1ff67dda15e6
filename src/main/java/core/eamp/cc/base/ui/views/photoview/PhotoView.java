/*
 * ImageView that fits its image centred in the view and lets the user zoom and pan it. Touches go
 * to a pinch detector and a gesture detector; pinch and double tap call zoomTo, which updates
 * zoomMatrix and scale, while scrolls translate zoomMatrix when zoomed in. applyMatrix builds the
 * image matrix as the fit-centre transform followed by zoomMatrix, and runs again when the
 * drawable or view size changes.
 */
package core.eamp.cc.base.ui.views.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放的ImageView：双指缩放、双击放大或还原、放大后拖动
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Holds only the user's zoom and pan, in view coordinates; the fit transform is recomputed
     * beneath it.
     */
    private final Matrix zoomMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors compound: a pinch factor of 1.1 at scale 2 asks for 2.2.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to the fitted view; otherwise zooms to 2 about the
                // tapped point.
                zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only when zoomed in; dx and dy are the finger movement with reversed sign,
                // hence the negation.
                if (scale > 1f) {
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        // Clamped to 1..4; reaching 1 resets zoomMatrix, dropping any pan so the image snaps back
        // to its fitted place.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        if (newScale == 1f) {
            zoomMatrix.reset();
        } else {
            // Scales by the ratio of new to old: going from 2 to 3 multiplies by 1.5 about the
            // focus point.
            zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        }
        scale = newScale;
        applyMatrix();
    }

    /**
     * 图片先按 fitCenter 放入控件，再叠加缩放与拖动
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // drawMatrix is null when this runs from the superclass constructor, before field
        // initialisers; without a drawable or intrinsic size there is nothing to fit.
        if (drawMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit: a 1000x500 image in a 500x500 view gets
        // 0.5, is drawn 500x250 and is moved 125 down.
        float fit = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        drawMatrix.setScale(fit, fit);
        drawMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so both detectors receive the whole gesture, including the
        // ACTION_DOWN that starts it.
        return true;
    }
}
