/*
 * Settings row that opens the about screen through the hosting activity's fragment switcher when
 * tapped. It shows only a title, because a zero subtitle makes the base class hide the subtitle
 * line.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.settings.AboutFragment;

public class AboutSettingsItem extends SettingsItem {

	public AboutSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}
	
	@Override
	protected void doAction(View view) {
		// Inside any other kind of context the tap does nothing.
		if (this.context instanceof ContentSwitcherActivity) {
			((ContentSwitcherActivity)this.context).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(new AboutFragment(), false, "settings-menu");
		}
	}

	@Override
	protected int getTitle() {
		return R.string.settings_help_About;
	}

	@Override
	protected int getSubtitle() {
		return 0;
	}

}
