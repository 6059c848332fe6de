// Stands in for ParallaxPagerTransformer (com.xgc1986.parallaxPagerTransformer), which no
// registry serves: only the members the app calls, written from those calls.
package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * While a page scrolls, the view with the given id inside it moves at half the page's speed the
 * other way, and pages are set apart by a border (the pager's background shows through it).
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float SPEED = 0.5f;

    private final int id;
    private int border;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    /** The gap between two pages, in pixels. */
    public void setBorder(int px) {
        border = px;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(id);
        if (position <= -1 || position >= 1) {
            page.setTranslationX(0);
            if (parallaxView != null) {
                parallaxView.setTranslationX(0);
            }
            return;
        }
        page.setTranslationX(position * border);
        if (parallaxView != null) {
            parallaxView.setTranslationX(-position * page.getWidth() * SPEED);
        }
    }
}
