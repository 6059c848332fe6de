/*
 * Menu entry that reuses the browse screen for the hot list and tells it through its arguments
 * which fetcher to use.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.R;
import com.obroria.jelly.browse.BrowseFragment;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;

public class HotListMenuItem extends MenuListViewItem {

	public static final String HOT_LIST_MENU = "hot-list-menu";

	public HotListMenuItem() {
		super(R.string.hot_list, R.drawable.menu_hotlist_ico);
	}

	@Override
	public void onClick(Activity activity) {
		if (activity instanceof ContentSwitcherActivity) {
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;

			contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();

			BrowseFragment hotListFragment = new BrowseFragment();

			Bundle args = new Bundle();
			// Passes "hotlist" as the fetcher key, whereas the plain browse entry creates its
			// BrowseFragment with no arguments at all.
			args.putString("fetcher_key", "hotlist");
			hotListFragment.setArguments(args);

			contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(hotListFragment, false,
					HOT_LIST_MENU);
		}

	}

	@Override
	public String getMenuId() {
		return HOT_LIST_MENU;
	}
}
