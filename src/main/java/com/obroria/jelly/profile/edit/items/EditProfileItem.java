package com.obroria.jelly.profile.edit.items;

import android.view.View;

import com.obroria.jelly.user.User;

/**
 * Base for edit-profile rows. A subclass supplies its layout id, fills that layout from user and
 * writes changes back to it, telling the listener when it did.
 */
public abstract class EditProfileItem {
	public interface Listener {
		void editProfileItemDidUpdate(EditProfileItem item);
	}

	protected User user;
	protected Listener listener;

	public EditProfileItem() {
		super();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public abstract void adaptView(View layout);
	public abstract int layoutID();
}
