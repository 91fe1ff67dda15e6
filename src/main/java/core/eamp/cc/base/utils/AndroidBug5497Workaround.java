/*
 * Resizes an activity's content view to the visible window height on each global layout pass, such
 * as when the soft keyboard opens or closes. assistActivity creates an instance held by its layout
 * listener; each pass measures the visible frame, adds the given status bar height and sets the
 * first content child's height when the value has changed.
 */
package core.eamp.cc.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏下 adjustResize 失效（Android bug 5497）：按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private final int statusBarHeight;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity, int statusBarHeight) {
        // The instance is not kept here; the layout listener registered in the constructor holds
        // it.
        new AndroidBug5497Workaround(activity, statusBarHeight);
    }

    private AndroidBug5497Workaround(Activity activity, int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // Before a layout is set there is no child, and nothing is registered, so this must be
        // called after setContentView.
        if (childOfContent == null) {
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        // Example: visible frame from 60 to 1000 with a status bar height of 60 gives 1000.
        int usableHeight = visible.bottom - visible.top + statusBarHeight;
        // Comparing with the last height avoids requesting a new layout, and so another call here,
        // on every pass.
        if (usableHeight != usableHeightPrevious) {
            ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
            params.height = usableHeight;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
