package com.obroria.jelly.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Target of notification taps that carry a url: opens that url in a new task.
 */
public class OpenUrlBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setData(Uri.parse(intent.getStringExtra("url")));
		view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(view);
	}
}
