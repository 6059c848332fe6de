/*
 * Settings row that opens a mail app with the support address and a feedback subject prefilled.
 * The same action is a static method, so it can be called with any Context without an item
 * instance.
 */
package com.obroria.jelly.settings.items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obroria.jelly.R;

public class SuggestionsSettingsItem extends SettingsItem {

	public SuggestionsSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}
	
	@Override
	protected void doAction(View view) {
		openEmailSuggestions(this.context);
	}
	
	public static void openEmailSuggestions(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("mailto:soporte@support-site.example?subject=Feedback Jelly"));
		// If no app handles mailto links, the exception is swallowed and the tap has no visible
		// effect.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
			// No app on the device can handle a mail link.
		}
	}

	@Override
	protected int getTitle() {
		return R.string.settings_help_suggestions;
	}

	@Override
	protected int getSubtitle() {
		return 0;
	}

}
