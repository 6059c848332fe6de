/*
 * Feeds the pager from a TabItem array. Position n gets the nth item's fragment and title
 * resource, and the page count equals the array length. Every indicator tab view gets the app's
 * HelveticaLT typeface. Array order is page order, so the tab array built by the caller decides
 * which album each page shows.
 */
package com.obroria.jelly.photos;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obroria.jelly.util.typeface.JellyTypeface;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitlePagerAdapter;

public class PhotoManagerPagerAdapter extends FragmentPagerAdapter
        implements TitlePagerAdapter, TitlePageIndicator.Decorator {

    private Context context;
    private TabItem[] tabItems;

    public PhotoManagerPagerAdapter(Context context, FragmentManager fm, TabItem[] tabItems) {
        super(fm);
        this.context = context;
        this.tabItems = tabItems;
    }

    @Override
    public Fragment getItem(int position) {
        return tabItems[position].getFragment();
    }

    @Override
    public int getTitleResId(int position) {
        return tabItems[position].getName();
    }

    @Override
    public int getCount() {
        return tabItems.length;
    }

    @Override
    public void decorateTabView(TitlePageIndicator.TabView tabView) {
        tabView.setTypeface(JellyTypeface.getAppTypeface(context,
                JellyTypeface.Style.HelveticaLT));
    }
}
