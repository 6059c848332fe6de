/*
 * Menu entry, titled with the store string, whose tap depends on the subscription. Subscribers
 * trigger the ghost helper; everyone else gets the store pager, opened with "player-preview" as
 * the new root of the content area.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.store.StorePagerFragment;
import com.obroria.jelly.user.ghost.GhostHelper;

public class PlayerMenuItem extends MenuListViewItem {
	
	public static final String PLAYER_MENU = "player-menu";

	public PlayerMenuItem() {
		super(R.string.store, R.drawable.menu_tienda_m_s);
	}

	@Override
	public void onClick(Activity activity) {
		// Checked first, so a subscriber never reaches the store, whatever the activity type.
		if(Jelly.storeManager().isSubscribed()){
			GhostHelper.ghostClicked(activity);
		}
		else if(activity instanceof ContentSwitcherActivity) {
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
			ContentFragmentSwitcher contentFragmentSwitcher = contentSwitcherActivity.getContentFragmentSwitcher();
			contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
			contentFragmentSwitcher.contentFragmentSwitcherShowFragment(StorePagerFragment.newInstance("player-preview"), false, PLAYER_MENU);
		}
	}

	@Override
	public String getMenuId() {
		return PLAYER_MENU;
	}
}
