/*
 * Describes the friends tab of the chat pager: it supplies a new FriendsFragment on each request,
 * the analytics name, and the icon and title resources.
 */
package com.obroria.jelly.chat.pager.friends;

import android.support.v4.app.Fragment;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.TabItem;

/**
 * The tab item that creates the FriendsFragment
 */
public class FriendsTabItem extends TabItem {

    @Override
    public Fragment getFragment() {
        return new FriendsFragment();
    }

    @Override
    public String getAnalyticsName() {
        return "friendlist";
    }

    @Override
    public int getIcon() {
        return R.drawable.tab_ico_friends;
    }

    @Override
    public int getName() {
        return R.string.friends_list;
    }
}
