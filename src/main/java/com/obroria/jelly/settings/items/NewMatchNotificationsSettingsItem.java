/*
 * Switch row that stores the new-match notification choice as a boolean under
 * "newMatchNotifications" in the shared settings preferences.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;

import com.obroria.jelly.R;

public class NewMatchNotificationsSettingsItem extends SwitchSettingsItem {

	public NewMatchNotificationsSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}
	
	public boolean isSettingChecked() {
		// The default of true makes notifications read as on until the user turns them off.
		return this.preferences.getBoolean("newMatchNotifications", true);
	}
	
	@Override
	protected void setSettingChecked(boolean isChecked) {
		// apply() writes the edit in the background without blocking the UI thread.
		this.preferences.edit().putBoolean("newMatchNotifications", isChecked).apply();
	}

	@Override
	protected int getTitle() {
		return R.string.settings_new_match_notification_title;
	}

	@Override
	protected int getSubtitle() {
		return 0;
	}

}
