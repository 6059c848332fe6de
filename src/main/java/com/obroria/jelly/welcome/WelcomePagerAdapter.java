/*
 * Supplies the welcome ViewPager's fragments. Positions below TutorialFragment.layouts.length each
 * get a new TutorialFragment, which learns its position from the "index" argument. The one
 * position after them gets the sign-up/login fragment. The count is that length plus one, and
 * every indicator icon uses the same selector drawable.
 */
package com.obroria.jelly.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obroria.jelly.R;
import com.obroria.jelly.util.pageindicator.IconPagerAdapter;

/**
 * The welcome pages: the tutorial pages, then the sign-up/login page last.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // With three tutorial layouts, positions 0 to 2 are tutorial pages and position 3, the
        // last, is the sign-up/login page.
        if (position == TutorialFragment.layouts.length) {
            return new SignupLoginRootFragment();
        }
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TutorialFragment.layouts.length + 1;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.view_pager_indicator_selector;
    }
}
