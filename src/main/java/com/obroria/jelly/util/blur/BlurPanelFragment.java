package com.obroria.jelly.util.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.panel.PanelFragment;

/**
 * A panel shown over a blurred, darkened copy of the screen behind it. When its view is created
 * (before the panel is on screen) the activity's window is drawn into a bitmap SCALE_FACTOR times
 * smaller, blurred with radius BASE_RADIUS / SCALE_FACTOR and darkened by DARK_FACTOR, and handed
 * to every BitmapMaskView of the panel.
 */
public abstract class BlurPanelFragment extends PanelFragment {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        Bitmap blurred = blurredScreen(getActivity().getWindow().getDecorView());
        if (blurred != null) {
            setBitmapOnMaskViews(v, blurred);
        }
    }

    private void setBitmapOnMaskViews(View view, Bitmap bitmap) {
        if (view instanceof BitmapMaskView) {
            ((BitmapMaskView) view).setBitmap(bitmap, SCALE_FACTOR);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setBitmapOnMaskViews(group.getChildAt(i), bitmap);
            }
        }
    }

    private static Bitmap blurredScreen(View screen) {
        int width = (int) (screen.getWidth() / SCALE_FACTOR);
        int height = (int) (screen.getHeight() / SCALE_FACTOR);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE_FACTOR, 1f / SCALE_FACTOR);
        screen.draw(canvas);

        boxBlur(bitmap, Math.max(1, (int) (BASE_RADIUS / SCALE_FACTOR)));

        // Darkens the blurred copy so the panel stands out.
        ColorMatrix dark = new ColorMatrix();
        dark.setScale(DARK_FACTOR, DARK_FACTOR, DARK_FACTOR, 1f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(dark));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return result;
    }

    /**
     * Two passes (horizontal, then vertical) of a box blur of the given radius, in place.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, radius, 1, w);
        blurPass(tmp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Blurs each of the lines (length len, pixels step apart; lines lineStep apart) of src into dst.
     */
    private static void blurPass(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
