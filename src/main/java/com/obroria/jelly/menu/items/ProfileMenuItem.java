/*
 * Menu entry that opens the current user's profile as the new root of the content area. The
 * ProfileFragment is flagged as the current user and carries that user as a parcelable argument,
 * and a profile how-to check may take the tap instead.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.menu.MenuListViewItem;
import com.obroria.jelly.profile.view.ProfileFragment;
import com.obroria.jelly.user.User;

public class ProfileMenuItem extends MenuListViewItem {
	
	public static final String PROFILE_MENU = "profile-menu";

	public ProfileMenuItem() {
		super(R.string.me, R.drawable.menu_profile_ico);
	}

	@Override
	public void onClick(Activity activity) {
		showProfile(activity);
	}
	
	/**
	 * Static, so other code can show the profile directly; outside a ContentSwitcherActivity it
	 * does nothing.
	 */
	public static void showProfile(Activity activity){
		if(activity instanceof ContentSwitcherActivity) {
			ProfileFragment profileFragment = new ProfileFragment();
			Bundle args = new Bundle();
			args.putBoolean("is_current_user", true);
			args.putParcelable("user", User.getCurrentUser());
			profileFragment.setArguments(args);
			// The fragment is already built by this point; when the how-to check returns true it
			// is dropped and nothing is shown.
			if(!Jelly.howToManager().checkShowProfileHowTo(activity)){
				ContentFragmentSwitcher contentFragmentSwitcher = ((ContentSwitcherActivity) activity).getContentFragmentSwitcher();
				contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
				contentFragmentSwitcher.contentFragmentSwitcherShowFragment(profileFragment, false, PROFILE_MENU);
			}
		}
	}

	@Override
	public String getMenuId() {
		return PROFILE_MENU;
	}
	
}
