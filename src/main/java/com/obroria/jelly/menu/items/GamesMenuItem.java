/*
 * Menu entry that, from a ContentSwitcherActivity, clears the content back stack and shows the
 * games screen tagged GAMES_MENU; from any other activity a tap does nothing.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.games.GamesFragment;
import com.obroria.jelly.menu.MenuListViewItem;

public class GamesMenuItem extends MenuListViewItem {
	
	public static final String GAMES_MENU = "games-menu";

	public GamesMenuItem() {
		super(R.string.games, R.drawable.menu_juegos);
	}

	@Override
	public void onClick(Activity activity) {
		if(activity instanceof ContentSwitcherActivity) {
			ContentSwitcherActivity contentSwitcherActivity = (ContentSwitcherActivity) activity;
			ContentFragmentSwitcher contentFragmentSwitcher = contentSwitcherActivity.getContentFragmentSwitcher();
			contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
			contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new GamesFragment(), false, GAMES_MENU);
		}
	}

	@Override
	public String getMenuId() {
		return GAMES_MENU;
	}
}
