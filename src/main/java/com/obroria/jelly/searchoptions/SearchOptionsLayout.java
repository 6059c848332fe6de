/*
 * Clips its children to a top band whose height is a fraction of its own, so it can show a
 * half-height panel and later grow to full height. The fraction starts as the
 * search_options_half_height dimension over the view height. goFullscreen starts a 300 ms linear
 * growth of that fraction to 1, advanced from the wall clock on each draw. getCustomHeight reports
 * the half-height band to PanelKnob.
 */
package com.obroria.jelly.searchoptions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelKnob;

public class SearchOptionsLayout extends RelativeLayout implements PanelKnob.CustomKnobMovableView {

    private static final long ANIMATION_DURATION = 300;

    /**
     * Half-height over view height, recomputed on every size change; for example 400 px in a 1600
     * px view gives 0.25. onSizeChanged also resets clipFactor to it, so a resize returns the clip
     * to half height.
     */
    private float originalClipFactor;
    private float clipFactor;

    private boolean isGoingFullscreen;
    private long animationStartTime;

    public SearchOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        originalClipFactor = getResources().getDimensionPixelSize(R.dimen.search_options_half_height) / (float)h;
        clipFactor = originalClipFactor;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isGoingFullscreen) {
            long timePassed = System.currentTimeMillis() - animationStartTime;

            if (timePassed >= ANIMATION_DURATION) {
                isGoingFullscreen = false;

                timePassed = ANIMATION_DURATION;
            }

            // Linear growth from the half fraction to 1: with 0.25 and 150 ms elapsed, 0.25 + 0.75
            // × 150 / 300 = 0.625.
            clipFactor = originalClipFactor + (1 - originalClipFactor) * timePassed / ANIMATION_DURATION;

            // Requests another frame until the duration is reached; that last frame runs with
            // isGoingFullscreen already false and the factor exactly 1.
            invalidate();
        }

        float clipHeight = clipFactor * getHeight();
        float bounce = getResources().getDimensionPixelSize(R.dimen.panel_overlay_bounce);

        Path clipPath = new Path();
        // The clip reaches bounce pixels above the view's top, the same dimension
        // SearchOptionsFragment uses for its bounce translation.
        clipPath.moveTo(0, -bounce);
        clipPath.lineTo(getWidth(), -bounce);
        clipPath.lineTo(getWidth(), clipHeight);
        clipPath.lineTo(0, clipHeight);
        clipPath.close();

        // Some canvases throw on clipPath; the fallback switches the view to a software layer and
        // retries, and if that also fails the children are drawn without a clip.
        try {
            canvas.clipPath(clipPath);
        } catch (UnsupportedOperationException e) {
            try {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                canvas.clipPath(clipPath);
            } catch (Exception e1) {

            }
        }
        super.dispatchDraw(canvas);
    }

    public void goFullscreen(boolean animated) {
        isGoingFullscreen = true;

        // Without animation the start time is set one full duration in the past, so the next draw
        // jumps straight to factor 1.
        animationStartTime = System.currentTimeMillis() - (animated ? 0 : ANIMATION_DURATION);

        invalidate();
    }

    @Override
    public int getCustomWidth() {
        return getWidth();
    }

    @Override
    public int getCustomHeight() {
        return (int)(originalClipFactor * getHeight());
    }
}
