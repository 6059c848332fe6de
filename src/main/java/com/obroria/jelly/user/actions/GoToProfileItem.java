/*
 * Menu action that shows a user's profile. Inside a ContentSwitcherActivity it swaps in a
 * ProfileFragment with the user as its "user" argument. In any other activity it starts
 * MainJellyActivity with the user as the go_to_profile extra. The switcher also receives the
 * optional name and picture views, so callers that have them use doAction(View, View). Plain
 * doAction passes whatever views were stored last, which is null until the two-view form has been
 * called.
 */
package com.obroria.jelly.user.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.profile.view.ProfileFragment;
import com.obroria.jelly.user.User;

public class GoToProfileItem extends UserActionItem {

	private View name, picture;
	private boolean addBackstack = false;
	public GoToProfileItem(Activity activity, User user) {
		super(activity, user);
	}

    /**
     * addbackstack is unboxed into the primitive field, so it must not be null.
     */
    public GoToProfileItem(Activity activity, User user,  Boolean addbackstack) {
        super(activity, user);
        addBackstack = addbackstack;
    }

	@Override
	public String getName() {
		return activity.getString(R.string.go_to_profile);
	}
	
	/**
	 * Stores the views before running the action so the fragment switcher receives them. They stay
	 * stored for later calls of plain doAction.
	 */
	public void doAction(View name, View picture) {
		this.name = name;
		this.picture = picture;
		doAction();
	}

	@Override
	public void doAction() {

		if( activity instanceof ContentSwitcherActivity ) {
	        ProfileFragment fragment = new ProfileFragment();
	        Bundle args = new Bundle();
	        args.putParcelable("user", user);
			fragment.setArguments(args);
			
			((ContentSwitcherActivity) activity).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, true, picture, name, "profile-menu", addBackstack);
		}
		else {
			Intent intent = new Intent(activity, MainJellyActivity.class);
			intent.putExtra("go_to_profile", user);
			activity.startActivity(intent);
		}

	}

	@Override
	public int getIcon() {
		return R.drawable.person_ico_sm;
	}
}
