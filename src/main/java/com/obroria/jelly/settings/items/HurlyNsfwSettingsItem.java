/*
 * Switch row bound to the NSFW flag held in the Hurly session's settings object, not in the shared
 * preferences file that other items use.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.settings.Settings;
import com.obroria.jelly.R;

public class HurlyNsfwSettingsItem extends SwitchSettingsItem {

	public HurlyNsfwSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}

	@Override
	public boolean isSettingChecked() {
		// The checkbox reads the flag from the session each time the row is set up, so it reflects
		// the session's current settings.
		return Hurly.session.getSettings().isNsfwAllowed();
	}

	@Override
	protected void setSettingChecked(boolean isChecked) {
		Settings settings = Hurly.session.getSettings();
		// The flag is changed first and save() is called after it, so the saved settings include
		// the new value.
		settings.setIsNsfwAllowed(isChecked);
		settings.save();
	}

	@Override
	protected int getTitle() {
		return R.string.h_nsfw_setting_title;
	}

	@Override
	protected int getSubtitle() {
		return R.string.h_nsfw_setting_subtitle;
	}

}
