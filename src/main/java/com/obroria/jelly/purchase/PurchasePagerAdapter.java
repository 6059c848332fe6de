/*
 * Creates one image fragment per page, passing its position and the shared drawable list as
 * arguments; every indicator dot uses the same selector drawable.
 */
package com.obroria.jelly.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obroria.jelly.R;
import com.obroria.jelly.util.pageindicator.IconPagerAdapter;

import java.util.ArrayList;

public class PurchasePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    /**
     * Must be set with setDrawableList before the pager requests pages, otherwise each page
     * receives a null list.
     */
    private ArrayList<Integer> drawableList;

    public PurchasePagerAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        ImagesPurchaseFragment fragment = new ImagesPurchaseFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putIntegerArrayList("drawableList",drawableList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count follows the layout table rather than the drawable list, so both must hold the
        // same number of entries.
        return ImagesPurchaseFragment.layouts.length;
    }

    public void setDrawableList(ArrayList<Integer> list){
        drawableList = list;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.view_pager_indicator_selector;
    }
}
