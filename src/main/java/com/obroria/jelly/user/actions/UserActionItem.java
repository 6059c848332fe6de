/*
 * Base for menu actions on a User, holding the activity that runs them and the target user for
 * subclasses.
 */
package com.obroria.jelly.user.actions;

import android.app.Activity;

import com.obroria.jelly.user.User;
import com.obroria.jelly.util.MenuActionItem;

public abstract class UserActionItem implements MenuActionItem {
	
	protected Activity activity;
	protected User user;

	public UserActionItem(Activity activity, User user) {
		this.activity = activity;
		this.user = user;
	}

}
