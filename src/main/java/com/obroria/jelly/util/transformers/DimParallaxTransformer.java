/*
 * Page transformer that slides the first child of a page to the right of the current one with a
 * half-speed parallax and fades it out.
 */
package com.obroria.jelly.util.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class DimParallaxTransformer implements ViewPager.PageTransformer {

    public void transformPage(View view, float position) {
        ViewGroup parent = (ViewGroup) view;
        View target = parent.getChildAt(0);
        if (target != null) {
            // At position 0.4 the child moves left by 0.2 of its width and its alpha becomes 0.6.
            if (position > 0.0F && position < 1.0F) {
                target.setTranslationX(-(position * (float) target.getWidth()) * 0.5F);
                target.setAlpha(1.0F - position);
            } else {
                // Every other position restores both values, since a page keeps the properties set
                // on earlier frames.
                target.setTranslationX(0.0F);
                target.setAlpha(1.0F);
            }
        }
    }
}
