/*
 * Converts dp to whole pixels with the screen density, rounding to nearest: 3 dp at density 1.5
 * gives 5.
 */
package core.eamp.cc.base.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
