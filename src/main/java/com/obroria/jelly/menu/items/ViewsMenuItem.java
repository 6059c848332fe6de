/*
 * Menu row that, inside a ContentSwitcherActivity, clears the content back stack and opens a
 * BrowseFragment for the views list, recording an analytics page view each time it does so.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.browse.BrowseFragment;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;

public class ViewsMenuItem extends MenuListViewItem {
    public static final String VIEWS_MENU = "views-menu";

    public ViewsMenuItem() {
        super(R.string.views, R.drawable.menu_vistas_s);
    }


    @Override
    public void onClick(Activity activity) {
        if (activity instanceof ContentSwitcherActivity) {
            // Tracking sits inside the type check, so clicks from other activity types are not
            // counted.
            Jelly.analyticsTracker().trackPageView("views");
            ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
            contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
            BrowseFragment fragment = new BrowseFragment();
            Bundle arg = new Bundle();
            // Arguments are attached before the fragment is handed to the switcher, since Android
            // requires arguments to be set before a fragment is added. The key value matches the
            // tracked page name.
            arg.putString("fetcher_key", "views");
            fragment.setArguments(arg);
            contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, false,VIEWS_MENU);
        }
    }

    @Override
    public String getMenuId() {
        return VIEWS_MENU;
    }
}
