/*
 * Handles a push message about pending users: it reads the count and the optional fromId, then
 * either fetches the pending list to name one user or posts a summary with the count. Both
 * notifications open OpenMainJellyActivityBroadcastReceiver with go_to_pendings set. The count is
 * always passed on to the pending-users publisher, even when it is zero.
 */
package com.obroria.jelly.gcm;

import android.content.Context;
import android.content.Intent;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.chat.pager.pending.PendingsFetcher;
import com.obroria.jelly.notification.NotificationHelper;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.util.NameUtil;

import org.json.JSONObject;

public class NewPendingUsersReceiver implements GcmReceiver
{
	private Context context;
	private NotificationHelper notificationHelper;
	/**
	 * Set on each message and read again inside the fetch callback, so the callback sees the value
	 * current when the fetch finishes, not when it started.
	 */
	private String fromId = "";
	
	@Override
	public void onReceive(Context context, JSONObject message)
	{
		this.context = context;
		// Created once per receiver instance with the first context it sees, then reused for later
		// messages.
		if (notificationHelper == null) {
			notificationHelper = new NotificationHelper(context, null);
		}
		int numPendingUsers = message.optInt("numPendings");
		fromId = message.optString("fromId", "");
		if (numPendingUsers > 0) {
			// Example: numPendings 1, or 4 with fromId set, fetches the list; 4 with no fromId
			// posts the summary for 4 at once.
			if (numPendingUsers == 1 || !fromId.isEmpty()) {
				fetchPendingUserAndShowNotification();
			} else {
				showNotificationForMultiplePendingUsers(numPendingUsers);
			}
		}
		// optInt gives 0 for a missing key, so a message without numPendings resets the publisher
		// to 0.
		Jelly.pendingsPublisher().setPendingUsers(numPendingUsers);
	}
	
	private void fetchPendingUserAndShowNotification()
	{
		new PendingsFetcher(new PendingsFetcher.Listener() {
			@Override
			public void getPendingDidFinish (ChatUser[] chatUsers, String error)
			{
				// With fromId set and several users fetched, the last array entry is named; an
				// empty result posts nothing.
				if (chatUsers.length == 1 || (chatUsers.length > 1 && !fromId.isEmpty())) {
					showNotificationForPendingUser(chatUsers[chatUsers.length - 1]);
				} else if (chatUsers.length > 1) {
					showNotificationForMultiplePendingUsers(chatUsers.length);
				}
			}
		}).fetchPendings();
	}
	
	private void showNotificationForMultiplePendingUsers(int pendingUsers)
	{
		notificationHelper.showNotification(789,
				context.getString(R.string.new_pending_users_notification_title),
				context.getString(R.string.new_pending_users_notification_text, pendingUsers),
				context.getString(R.string.new_pending_users_notification_ticker),
				getBroadcast(),
				null);
	}
	
	private void showNotificationForPendingUser(ChatUser chatUser)
	{
		notificationHelper.setAddPendingActions(true);
		notificationHelper.showNotificationFromUser(789,
				chatUser,
				context.getString(R.string.new_pending_users_notification_title),
				context.getString(R.string.new_pending_user_notification_text, NameUtil.getFirstName(chatUser.fullName)),
				context.getString(R.string.new_pending_users_notification_ticker),
				getBroadcast(),
				null);
	}
	
	private Intent getBroadcast()
	{
		// The receiver turns the presence of go_to_pendings into the flag on the main activity
		// intent.
		Intent notificationIntent = new Intent(context, OpenMainJellyActivityBroadcastReceiver.class);
		notificationIntent.putExtra("go_to_pendings", true);
		return notificationIntent;
	}
	
	@Override
	public String getType()
	{
		return "1";
	}
	
}
