/*
 * Loading indicator that draws three dots side by side and animates their radii so a swell runs
 * across them in a loop. startAnim drives phase from 0 to 3 over 1.2 s, repeating, and each update
 * redraws; onDraw sizes each dot by its distance from the phase, and detaching cancels the
 * animator.
 */
package core.eamp.cc.base.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：三个圆点依次放大缩小
 */
public class CircularZoomLoadingAnim extends View {

    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public CircularZoomLoadingAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public void startAnim() {
        // Built once and reused, so repeated calls restart the same animator without adding more
        // listeners.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, DOTS);
            animator.setDuration(1200);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOTS;
        // Each dot gets an equal share of the width, and its full radius fits both that share and
        // the view height.
        float maxRadius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            float distance = Math.abs(phase - i - 0.5f);
            // Distance from the dot's centre (i + 0.5) is taken around the loop, and scale never
            // drops below 0.3: phase 2.9 is 2.4 from dot 0 directly but 0.6 by wrapping, giving
            // scale 0.4.
            float scale = Math.max(0.3f, 1f - Math.min(distance, DOTS - distance));
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
