package com.quavinix.sdk.wmwtongue.yanzi.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size helper.
 */
public class DisplayUtil {

    /**
     * Screen size in pixels: width in x, height in y.
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
