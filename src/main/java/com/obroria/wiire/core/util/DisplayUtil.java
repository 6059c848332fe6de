package com.obroria.wiire.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * dp/px conversion and the window size, from the display metrics of the context given to
 * onCreate. Views inflated before onCreate use the system metrics.
 */
public class DisplayUtil {

    private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static void onCreate(Context context, Bundle savedInstanceState) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics.density);
    }

    /**
     * @param round True to round to the nearest pixel instead of cutting the fraction off.
     */
    public static int dpToPx(int dp, boolean round) {
        float px = dp * metrics.density;
        return round ? Math.round(px) : (int) px;
    }

    public static float pxToDp(int px) {
        return px / metrics.density;
    }

    /**
     * The window's full width and height in pixels.
     */
    public static Point getWindowSize() {
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
