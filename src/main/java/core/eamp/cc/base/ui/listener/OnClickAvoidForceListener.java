/*
 * Click listener that lets at most one click through per second and hands accepted clicks to
 * onClickAvoidForce.
 */
package core.eamp.cc.base.ui.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：距上次生效的点击不足一秒的点击被丢弃
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starting one delay below zero lets the first click through even when elapsedRealtime is
     * small: 500 - (-1000) = 1500, which passes.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onClickAvoidForce(v);
        }
    }

    public abstract void onClickAvoidForce(View v);
}
