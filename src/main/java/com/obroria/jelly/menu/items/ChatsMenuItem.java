/*
 * Menu entry that opens the chat tabs as the new root of the content area, unless the chat tabs
 * how-to takes the tap first.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.ChatTabsPagerFragment;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;

public class ChatsMenuItem extends MenuListViewItem {
	
	public static final String CHATS_MENU = "chats-menu";

	public ChatsMenuItem() {
		super(R.string.chats, R.drawable.menu_chats_s);
	}

	@Override
	public void onClick(Activity activity) {
		// The instanceof test runs first, so the how-to check happens only for a
		// ContentSwitcherActivity; when it returns true, no fragment is shown.
		if(activity instanceof ContentSwitcherActivity && Jelly.howToManager().checkShowChatTabsHowTo(activity) == false){
			ContentFragmentSwitcher contentFragmentSwitcher = ((ContentSwitcherActivity) activity).getContentFragmentSwitcher();
			contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
			contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new ChatTabsPagerFragment(), false, CHATS_MENU);
		}
	}

	@Override
	public String getMenuId() {
		return CHATS_MENU;
	}
	
}
