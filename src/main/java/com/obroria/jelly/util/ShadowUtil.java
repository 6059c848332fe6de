/*
 * Applies a dark, partly transparent text shadow whose offset and blur are given in dp and
 * converted to pixels by the display density.
 */
package com.obroria.jelly.util;

import android.widget.TextView;

public class ShadowUtil {

    public final static float DEFAULT_DY = -0.5f;
    public final static float DEFAULT_RADIUS = 0.5f;

    public static void applyDefaultShadow(TextView textView) {
        applyShadow(textView, DEFAULT_DY, DEFAULT_RADIUS);
    }

    public static void applyShadow(TextView textView, int times) {
        // Uses the absolute value, so the shadow falls downward, e.g. times 2 gives dy 1.0, while
        // the default dy of -0.5 shifts it upward.
        applyShadow(textView, times * Math.abs(DEFAULT_DY), DEFAULT_RADIUS);
    }

    public static void applyShadow(TextView textView, float dy, float radius) {
        float scale = textView.getContext().getResources().getDisplayMetrics().density;
        // Black at alpha 0xb2, about 70% opacity; offsets are multiplied by density to get pixels.
        textView.setShadowLayer(radius*scale, 0f, dy*scale, 0xb2000000);
    }

}
