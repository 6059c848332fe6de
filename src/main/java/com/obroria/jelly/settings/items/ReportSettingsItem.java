package com.obroria.jelly.settings.items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obroria.jelly.R;

public class ReportSettingsItem extends SettingsItem {

	public ReportSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}
	
	@Override
	protected void doAction(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens a mail app with the support address and subject prefilled, if one is installed.
		intent.setData(Uri.parse("mailto:soporte@support-site.example?subject=Feedback Jelly"));
		try {
			this.context.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
			// No app on the device can handle a mail link.
		}
	}

	@Override
	protected int getTitle() {
		return R.string.settings_help_report_fails;
	}

	@Override
	protected int getSubtitle() {
		return 0;
	}

}
