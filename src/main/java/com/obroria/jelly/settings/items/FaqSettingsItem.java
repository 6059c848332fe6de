/*
 * Settings row that opens the FAQ web page in whatever app handles a view intent for that link.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obroria.jelly.R;

public class FaqSettingsItem extends SettingsItem {

	public FaqSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}
	
	@Override
	protected void doAction(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://www.support-site.example/faqs"));
		// Nothing catches the call here, so an ActivityNotFoundException reaches the caller if no
		// app can open the link.
		this.context.startActivity(intent);
	}

	@Override
	protected int getTitle() {
		return R.string.settings_help_faq;
	}

	@Override
	protected int getSubtitle() {
		return 0;
	}

}
