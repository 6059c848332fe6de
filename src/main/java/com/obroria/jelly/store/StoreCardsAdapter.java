/*
 * Pager adapter that owns an ordered list of StoreCardFragment pages and moves a ViewPager among
 * them. mPlayer holds the index of the player card and mPrev the page to return to; gotoPlayer
 * records where the user came from, and goBack returns there, or, if that was the player page
 * itself, switches the card back to its preview. setPager must be called before add, the goto
 * methods or remove(StoreCardFragment), since they use mPager directly. getItemPosition returns
 * POSITION_NONE so the pager recreates its pages after every notifyDataSetChanged, which lets
 * additions and removals show.
 */
package com.obroria.jelly.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class StoreCardsAdapter extends FragmentStatePagerAdapter {

    /**
     * Stored and returned through its accessors; the navigation methods here do not read it.
     */
    private int mPlayerPreview = 0;
    private int mPlayer = 0;
    /**
     * Page goBack returns to; starts at 0.
     */
    private int mPrev = 0;

    private ViewPager mPager;

    private ArrayList<StoreCardFragment> mFragments;

    public int getPlayerPreview() {
        return mPlayerPreview;
    }

    public void setPlayerPreview(int mPlayerPreview) {
        this.mPlayerPreview = mPlayerPreview;
    }

    public int getPlayer() {
        return mPlayer;
    }

    public void setPlayer(int mPlayer) {
        this.mPlayer = mPlayer;
    }

    public StoreCardsAdapter(FragmentManager fm) {
        super(fm);
        mFragments = new ArrayList<>();

    }

    public void gotoPlayerPreview() {
        mPager.setCurrentItem(mPlayer, true);
        mFragments.get(mPlayer).showPreview();
    }

    public void gotoPlayer() {
        mPrev = mPager.getCurrentItem();
        mPager.setCurrentItem(mPlayer, true);
        mFragments.get(mPlayer).showPlayer();
    }

    /**
     * Same as gotoPlayer() but with the return page given by the caller instead of the pager's
     * current page.
     */
    public void gotoPlayer(int page) {
        mPrev = page;
        mPager.setCurrentItem(mPlayer, true);
        mFragments.get(mPlayer).showPlayer();
    }

    public void goBack() {
        // When the user started on the player page there is no other page to return to, so the
        // card is switched back to its preview instead.
        if(mPrev == mPlayer) {
            mFragments.get(mPlayer).showPreview();
        }else{
            mPager.setCurrentItem(mPrev, true);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Links the fragment to this adapter, appends it and scrolls to the new last page.
     */
    public void add(StoreCardFragment storeCardsFragment) {

        storeCardsFragment.setAdapter(this);

        mFragments.add(storeCardsFragment);
        notifyDataSetChanged();
        mPager.setCurrentItem(getCount() - 1, true);
    }


    public void remove(int index) {
        mFragments.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Setting the adapter again makes the pager rebuild its pages; the saved position is then
     * clamped, e.g. removing the last of 3 pages while on page 2 moves to page 1.
     */
    public void remove(StoreCardFragment storeCardsFragment) {
        mFragments.remove(storeCardsFragment);

        // remember the current position before resetting the adapter
        int curPos = mPager.getCurrentItem();
        notifyDataSetChanged();
        mPager.setAdapter(this);

        // clamp to the last remaining item
        if (curPos >= getCount())
            curPos = getCount() - 1;

        mPager.setCurrentItem(curPos, true);
    }

    public void setPager(ViewPager pager) {
        mPager = pager;
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

}
