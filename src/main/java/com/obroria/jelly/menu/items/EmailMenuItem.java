/*
 * Menu entry that clears the content back stack and shows the email list, tagged EMAIL_MENU.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;

import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.email.EmailListFragment;
import com.obroria.jelly.menu.MenuListViewItem;

public class EmailMenuItem extends MenuListViewItem {
	
	public static final String EMAIL_MENU = "email-menu";
	
	public EmailMenuItem() {
		super(R.string.menu_email, R.drawable.menu_email_s);
	}

	@Override
	public void onClick(Activity activity) {
		// Casts without an instanceof test, so the activity must be a ContentSwitcherActivity or a
		// ClassCastException is thrown.
		ContentFragmentSwitcher contentFragmentSwitcher = ((ContentSwitcherActivity) activity).getContentFragmentSwitcher();
		contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
		contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new EmailListFragment(), false, EMAIL_MENU);
	}

	@Override
	public String getMenuId() {
		return EMAIL_MENU;
	}
	
}
