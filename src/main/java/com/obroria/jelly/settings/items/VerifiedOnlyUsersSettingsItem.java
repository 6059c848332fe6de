/*
 * Switch row with its own title and subtitle strings whose checked state is always reported as
 * false.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;

import com.obroria.jelly.R;

public class VerifiedOnlyUsersSettingsItem extends SwitchSettingsItem {

	public VerifiedOnlyUsersSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}

	@Override
	protected int getSubtitle() {
		return R.string.settings_verified_only_users_subtitle;
	}

	@Override
	protected int getTitle() {
		return R.string.settings_verified_only_users_title;
	}

	@Override
	public boolean isSettingChecked() {
		return false;
	}

	@Override
	protected void setSettingChecked(boolean isChecked) {
		
	}

}
