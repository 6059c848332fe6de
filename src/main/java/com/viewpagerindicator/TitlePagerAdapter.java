/*
 * Pager adapter contract giving a page count and a title string resource id per page.
 */
package com.viewpagerindicator;

public interface TitlePagerAdapter {
    int getCount();
    int getTitleResId(int position);
}
