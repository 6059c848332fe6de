/*
 * Base for profile sections: each one supplies a layout id and fills an inflated view from the
 * protected user, which must be set before adaptView. isCurrentUser stays true until
 * setIsCurrentUser changes it, and the state hooks do nothing unless overridden.
 */
package com.obroria.jelly.profile.view.items;

import android.os.Bundle;
import android.view.View;

import com.obroria.jelly.user.User;

public abstract class ViewProfileItem {
	protected User user;
	private boolean isCurrentUser;

	public ViewProfileItem() {
		super();

		isCurrentUser = true;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setIsCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
	}

	protected boolean isCurrentUser() {
		return isCurrentUser;
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	public void onRestoreInstanceState(Bundle bundle) {
	}

	public abstract void adaptView(View layout);
	public abstract int layoutID();
}
