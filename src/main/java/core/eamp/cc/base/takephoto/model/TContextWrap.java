/*
 * Wraps the activity that starts an image pick; instances are made only through of.
 */
package core.eamp.cc.base.takephoto.model;

import android.app.Activity;

/**
 * 发起取图的界面
 */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
