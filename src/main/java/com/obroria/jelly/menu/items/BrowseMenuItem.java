/*
 * Menu entry that opens the browse screen as the new root of the content area and tracks it as the
 * "nearby" page.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.browse.BrowseFragment;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.user.UsersFetcherProvider;

public class BrowseMenuItem extends MenuListViewItem {
	
	public static final String BROWSE_MENU = "browse-menu";

	public BrowseMenuItem() {
		super(R.string.browse, R.drawable.menu_online_s);
	}

	@Override
	public void onClick(Activity activity) {
		// When the activity provides fetchers, calls clean on the one keyed "browse" before the
		// screen opens.
		if(activity instanceof UsersFetcherProvider)
			((UsersFetcherProvider) activity).getUsersFetcherWithKey("browse").clean();
		
		openOnline(activity);
	}
	
	/**
	 * Static, so other code can open the same screen; it does nothing unless the activity is a
	 * ContentSwitcherActivity.
	 */
	public static void openOnline(Activity activity) {
		if(activity instanceof ContentSwitcherActivity) {
			Jelly.analyticsTracker().trackPageView("nearby");
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
			// The back stack is cleared before the new fragment is shown, so it is not pushed on
			// top of earlier screens.
			contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherClearBackStack();
			
			contentSwitcherActivity.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new BrowseFragment(), false, BROWSE_MENU);
		}
	}

	@Override
	public String getMenuId() {
		return BROWSE_MENU;
	}
}
