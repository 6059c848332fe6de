/*
 * Animates pages during a swipe. Pages at or right of centre are held in place under the current
 * page while they fade and shrink. Pages to the left keep full size and opacity and slide
 * normally. A page's loading layout is hidden once the page moves left and fades back in over 100
 * ms when it reappears on the right.
 */
package com.obroria.wiire.core.mediapager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.obroria.wiire.core.R;
import com.nineoldandroids.animation.ObjectAnimator;

import static com.nineoldandroids.view.ViewHelper.getAlpha;
import static com.nineoldandroids.view.ViewHelper.setAlpha;
import static com.nineoldandroids.view.ViewHelper.setScaleX;
import static com.nineoldandroids.view.ViewHelper.setScaleY;
import static com.nineoldandroids.view.ViewHelper.setTranslationX;

public class MediaPagerTransformer implements ViewPager.PageTransformer {

    private Interpolator interpolator = new DecelerateInterpolator();

    @Override
    public void transformPage(View view, float position) {
        View loadingView = view.findViewById(R.id.w_chat_media_page_loading_layout);
        float translationX = 0;
        float alpha = 1;
        float scale = 1;

        if (position >= 0) {
            // Cancels the pager's own offset so the incoming page stays underneath instead of
            // sliding in.
            translationX = -position * view.getWidth();
            alpha = 1 - position;
            // Example: at position 0.5 alpha is 0.5, the decelerated value is 0.75 and the scale
            // is 0.875; at position 1 the page is invisible at half size.
            scale = 0.5f + (interpolator.getInterpolation(alpha)) * 0.5f;

            // Alpha exactly 0 marks a loading view hidden by the branch below; setting 0.05 first
            // makes it non-zero at once, so later frames do not restart the fade.
            if (loadingView != null && getAlpha(loadingView) == 0) {
                setAlpha(loadingView, 0.05f);
                ObjectAnimator.ofFloat(loadingView, "alpha", 0.05f, 1f).setDuration(100).start();
            }
        } else {
            if (loadingView != null) {
                // Zeroed so the fade-in fires again when the page returns to the right side.
                setAlpha(loadingView, 0);
            }
        }

        setTranslationX(view, translationX);
        setAlpha(view, alpha);
        setScaleX(view, scale);
        setScaleY(view, scale);
    }
}
