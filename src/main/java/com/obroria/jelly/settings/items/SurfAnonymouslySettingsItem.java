/*
 * Switch row for ghost mode that depends on a subscription. The stored flag counts as checked only
 * while the store manager reports a subscription. Changing the setting saves the flag and also
 * calls GhostHelper with the hosting activity.
 */
package com.obroria.jelly.settings.items;

import android.app.Activity;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.user.ghost.GhostHelper;

public class SurfAnonymouslySettingsItem extends SwitchSettingsItem {

	/**
	 * The constructor takes an Activity rather than a plain Context, which keeps the cast in
	 * setSettingChecked valid.
	 */
	public SurfAnonymouslySettingsItem(Activity activity, Helper helper) {
		super(activity, helper);
	}

	@Override
	public boolean isSettingChecked() {
		// Example: a stored true with a lapsed subscription gives false, so the checkbox shows off
		// while the saved flag stays true.
		return this.preferences.getBoolean("surfAnonymously", false) && Jelly.storeManager().isSubscribed();
	}
	
	@Override
	protected void setSettingChecked(boolean isChecked) {
		this.preferences.edit().putBoolean("surfAnonymously", isChecked).apply();
		GhostHelper.setGhostMode((Activity)this.context, isChecked);
	}
	
	@Override
	protected void doAction(View view) {
		super.doAction(view);
	}
	
	@Override
	protected boolean isSettingAvailable() {
		// Without a subscription, the base class disables the checkbox and makes it unclickable.
		return Jelly.storeManager().isSubscribed();
	}

	@Override
	protected int getTitle() {
		return R.string.ghost;
	}

	@Override
	protected int getSubtitle() {
		return R.string.settings_surf_anonymously_subtitle;
	}

}
