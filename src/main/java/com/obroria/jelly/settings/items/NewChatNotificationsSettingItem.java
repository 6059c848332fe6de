/*
 * Switch row that stores the new-chat notification choice as a boolean under
 * "newChatNotifications" in the shared settings preferences.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;

import com.obroria.jelly.R;

public class NewChatNotificationsSettingItem extends SwitchSettingsItem {

	public NewChatNotificationsSettingItem(Context context, Helper helper) {
		super(context, helper);
	}
	
	public boolean isSettingChecked() {
		// The default of true makes notifications read as on until the user turns them off.
		return this.preferences.getBoolean("newChatNotifications", true);
	}
	
	@Override
	protected void setSettingChecked(boolean isChecked) {
		// apply() writes the edit in the background without blocking the UI thread.
		this.preferences.edit().putBoolean("newChatNotifications", isChecked).apply();
	}

	@Override
	protected int getTitle() {
		return R.string.settings_new_chat_notification_title;
	}

	@Override
	protected int getSubtitle() {
		return 0;
	}

}
