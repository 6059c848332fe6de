/*
 * Contract for a view that tracks a ViewPager's current page. Because it extends
 * OnPageChangeListener, it receives page-change events directly.
 */
package com.obroria.jelly.util.pageindicator;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {

    void setViewPager(ViewPager view) ;

    /**
     * Same as attaching the pager, but selects initialPosition as the starting page.
     */
    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged() ;

    void setCurrentItem(int item);

    void setOnPageChangeListener(OnPageChangeListener listener);
}
