/*
 * Page transformer that pins pages in place against the pager's scroll and lifts the outgoing left
 * page upward.
 */
package com.obroria.jelly.util.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class SwipeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (view != null) {

            float w = view.getWidth();
            float h = view.getHeight();

            // At -0.5, translationX becomes 0.5w, cancelling the scroll, and translationY becomes
            // -0.5h, raising the page half its height.
            if (position >= -1.0f && position < 0.0f) {
                view.setTranslationX(-position * w);
                view.setTranslationY(position * h);

            } else if (position >= 0.0f && position < 1.0f) {
                // Positions 1 and beyond fall through both branches and keep their last
                // translations.
                view.setTranslationX(-position * w);
                view.setTranslationY(0.0f);
            }
        }
    }
}
