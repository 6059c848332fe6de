/*
 * Menu entry that launches an app invitation built with Google's AppInvite API; the row shows a
 * separator.
 */
package com.obroria.jelly.menu.items;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.obroria.jelly.BaseJellyActivity;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.MenuListViewItem;

public class AppInviteMenuItem extends MenuListViewItem {
	
	public final static String APP_INVITE_MENU = "app-invite-menu";

	public AppInviteMenuItem() {
		super(R.string.app_invite, R.drawable.menu_invita_s);
		this.hasSeparator = true;
	}

	@Override
	public void onClick(Activity activity) {
		
		// Remote config supplies the HTML body for the invitation email.
		String emailhtml = Jelly.remoteConfig().getString("email_invite");
		try {
		// The message string doubles as the email subject, and the deep link is the link resource
		// text with the current profile ID appended directly.
		Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invitation_title))
				.setMessage(activity.getString(R.string.invitation_message))
				.setEmailHtmlContent(emailhtml)
				.setEmailSubject(activity.getString(R.string.invitation_message))
				.setDeepLink(Uri.parse(activity.getString(R.string.invitation_deep_link) + Jelly.session().getProfileID()))
				.build();

			// The request code lets the activity recognise the result of the invitation.
			activity.startActivityForResult(intent, BaseJellyActivity.REQUEST_INVITE);
		} 
		catch (Error e){
			// Only Errors are caught here; after one, the tap does nothing more.
			e.printStackTrace();
		}
	}

	@Override
	public String getMenuId() {
		return APP_INVITE_MENU;
	}
	
}
