/*
 * Menu action that opens ChatActivity for a User, passing the user and two flags as intent extras.
 * Call the two fluent setters before doAction, because the extras are read from the fields at that
 * moment. If a setter is never called, its extra goes out as false or 0.
 */
package com.obroria.jelly.user.actions;

import android.app.Activity;
import android.content.Intent;

import com.obroria.jelly.R;
import com.obroria.jelly.chat.ChatActivity;
import com.obroria.jelly.user.User;

public class GoToChatItem extends UserActionItem {
	
	protected boolean isDirectMessageSender;
	
	protected int directMessagesLeft;
	
	public GoToChatItem(Activity activity, User user) {
		super(activity, user);
	}
	
	public GoToChatItem isDirectMessageSender(boolean isDirectMessageSender) {
		this.isDirectMessageSender = isDirectMessageSender;
		return this;
	}
	
	/**
	 * Returns this so the call can be chained after isDirectMessageSender and the constructor.
	 */
	public GoToChatItem directMessagesLeft(int directMessagesLeft) {
		this.directMessagesLeft = directMessagesLeft;
		return this;
	}

	@Override
	public String getName() {
		return activity.getString(R.string.chat);
	}

	@Override
	public void doAction() {
		
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("jelly_user", user);
		intent.putExtra("is_direct_message_sender", isDirectMessageSender);
		intent.putExtra("direct_messages_left", directMessagesLeft);
		activity.startActivity(intent);
	}

	@Override
	public int getIcon() {
		// Returns 0 instead of a drawable resource ID.
		return 0;
	}
}
