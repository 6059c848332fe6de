// Stands in for AndroidPhotoFilters' Filter (com.zomato.photofilters.imageprocessors), which no
// registry serves: only the members the app calls, written from those calls. The work is done
// here in Java; libNativeImageProcessor is an empty library the app's loadLibrary finds.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A colour filter: contrast and brightness, then saturation, then a tint colour blended in.
 */
public class Filter {
    private final float contrast;
    private final int brightness;
    private final float saturation;
    private final int tint;
    private final float tintAmount;

    /**
     * contrast and saturation are factors (1 keeps the picture), brightness is added to each
     * channel, tintAmount (0..1) is how much of the tint colour goes into each pixel.
     */
    public Filter(float contrast, int brightness, float saturation, int tint, float tintAmount) {
        this.contrast = contrast;
        this.brightness = brightness;
        this.saturation = saturation;
        this.tint = tint;
        this.tintAmount = tintAmount;
    }

    /** Filters the bitmap's pixels in place (on a mutable copy if it is immutable) and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth(), height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = clamp(Math.round((i - 128) * contrast + 128 + brightness));
        }
        float[] tintRgb = {Color.red(tint), Color.green(tint), Color.blue(tint)};
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = curve[Color.red(p)], g = curve[Color.green(p)], b = curve[Color.blue(p)];
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            r = grey + (r - grey) * saturation;
            g = grey + (g - grey) * saturation;
            b = grey + (b - grey) * saturation;
            r += (tintRgb[0] - r) * tintAmount;
            g += (tintRgb[1] - g) * tintAmount;
            b += (tintRgb[2] - b) * tintAmount;
            pixels[i] = Color.argb(Color.alpha(p), clamp(Math.round(r)), clamp(Math.round(g)), clamp(Math.round(b)));
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
