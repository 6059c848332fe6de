/*
 * Opens the main activity when a notification broadcast arrives, copying its routing extras onto
 * the activity intent. A running instance is handed the intent directly; otherwise a new task is
 * started. It also stores a purchase SKU in the "purchase" preferences.
 */
package com.obroria.jelly.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.obroria.jelly.MainJellyActivity;

public class OpenMainJellyActivityBroadcastReceiver extends BroadcastReceiver
{
	public static final String GO_TO_PREMIUM_FRAGMENT = "go_to_premium_fragment";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent gotoMainActivity = new Intent(context, MainJellyActivity.class);
		if (intent.getExtras() != null) {
			// Stores whether the key is present, not its value, so a sender's false still reads as
			// true.
			gotoMainActivity.putExtra("go_to_pendings", intent.getExtras().containsKey("go_to_pendings"));
			gotoMainActivity.putExtra("go_to_email", intent.getExtras().containsKey("go_to_email"));
			if (intent.getExtras().containsKey("go_to_forum_thread")) {
				gotoMainActivity.putExtra("go_to_forum_thread", (Parcelable)intent.getExtras().getParcelable("go_to_forum_thread"));
			}
			if (intent.getExtras().containsKey("go_to_premium_fragment")) {
				gotoMainActivity.putExtra("go_to_premium_fragment", intent.getExtras().containsKey("go_to_premium_fragment"));
			}
		}
		// Reusing the live instance avoids launching another copy; NEW_TASK is needed because a
		// receiver context has no activity task of its own.
		if (MainJellyActivity.currentActiveInstance != null) {
			MainJellyActivity.currentActiveInstance.openForIntent(gotoMainActivity);
		} else {
			gotoMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(gotoMainActivity);
		}
		final String action = "purchase";
		if (action.equals("purchase") || action.equals("profile")) {
            SharedPreferences preferences = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
			editor.putString("purchaseSKU", "com.obroria.jelly.unlock.discount");
            if (action.equals("profile")) {
                editor.putString("purchaseSKU", "com.obroria.jelly.profile.unlock");
			}
			// commit writes synchronously, so the value is on disk before onReceive returns.
			editor.commit();
		}
	}
}
