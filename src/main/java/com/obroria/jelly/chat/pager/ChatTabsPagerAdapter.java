package com.obroria.jelly.chat.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Gives the pager one page per tab item, in the items' order, each page being the item's fragment.
 */
public class ChatTabsPagerAdapter extends FragmentPagerAdapter {

    private final TabItem[] tabItems;

    public ChatTabsPagerAdapter(FragmentManager fragmentManager, TabItem[] tabItems) {
        super(fragmentManager);
        this.tabItems = tabItems;
    }

    @Override
    public Fragment getItem(int position) {
        return tabItems[position].getFragment();
    }

    @Override
    public int getCount() {
        return tabItems.length;
    }
}
