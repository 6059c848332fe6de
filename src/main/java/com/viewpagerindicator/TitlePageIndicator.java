/*
 * Builds one equally wide TabView per adapter page in setViewPager and registers itself as the
 * pager's page-change listener. It then keeps two fields, the current page and the scroll
 * fraction, in step with the pager. onPageScrolled and onPageSelected update them and invalidate.
 * dispatchDraw paints the underline under that page's tab, shifted by the fraction of a tab width.
 * setViewPager must run after the pager has its adapter, and that adapter must be a
 * TitlePagerAdapter.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page titles for a ViewPager whose adapter is a TitlePagerAdapter. A tap on a title
 * opens its page; the current page's title is selected and underlined, the underline following
 * the scroll. An adapter that is also a Decorator styles each title.
 */
public class TitlePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface Decorator {
        void decorateTabView(TabView tabView);
    }

    public static class TabView extends TextView {
        public TabView(Context context) {
            super(context);
        }
    }

    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;
    private final Paint underlinePaint = new Paint();

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // setOnPageChangeListener keeps a single listener, so this replaces any listener the pager
        // already had.
        viewPager.setOnPageChangeListener(this);
        TitlePagerAdapter adapter = (TitlePagerAdapter) viewPager.getAdapter();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener captures its own copy of the loop index, so a tap opens that
            // tab's page rather than the last one.
            final int position = i;
            TabView tabView = new TabView(getContext());
            tabView.setText(adapter.getTitleResId(i));
            tabView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TitlePageIndicator.this.viewPager.setCurrentItem(position);
                }
            });
            if (adapter instanceof Decorator) {
                ((Decorator) adapter).decorateTabView(tabView);
            }
            // A width of 0 with weight 1 splits the row's width equally among the tabs, which the
            // underline arithmetic in dispatchDraw relies on.
            addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the pager's current tab as selected before any scroll event arrives.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        // positionOffset runs from 0 to 1 as the pager moves from position to position + 1. For
        // example, 0.5 puts the underline half a tab right of that tab.
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // Unselected titles are dimmed to 0.6 alpha.
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips the underline before setViewPager has added tabs, when currentPage 0 is not below
        // a child count of 0.
        if (currentPage >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPage);
        // For a tab at left 200 px, 100 px wide, with offset 0.25, the underline starts at 200 +
        // 0.25 × 100 = 225 and ends at 325.
        float left = tab.getLeft() + pageOffset * tab.getWidth();
        float height = 3 * getResources().getDisplayMetrics().density;
        // The underline takes the tab's current text colour, so it follows the colour of the
        // selected state.
        underlinePaint.setColor(((TextView) tab).getCurrentTextColor());
        canvas.drawRect(left, getHeight() - height, left + tab.getWidth(), getHeight(), underlinePaint);
    }
}
