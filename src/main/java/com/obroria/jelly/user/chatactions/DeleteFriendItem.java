/*
 * Menu action that removes a friend by calling ReportItem.report with code 0, which skips
 * ReportItem's reason list and warning dialog. The optional listener is forwarded, so the caller
 * hears back once the report steps have been started.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;

import com.obroria.jelly.R;
import com.obroria.jelly.user.Chattable;

public class DeleteFriendItem extends ChattableActionItem {

	private ReportItem.Listener listener;
	
	public DeleteFriendItem(Activity activity, Chattable user) {
		super(activity, user);
	}
	
	/**
	 * May be left unset, since ReportItem checks the listener for null before calling it.
	 */
	public void setListener(ReportItem.Listener listener) {
		this.listener = listener;
	}

	@Override
	public String getName() {
		return activity.getString(R.string.delete_friend);
	}

	@Override
	public void doAction() {
		
		new ReportItem(activity, user)
		.withListener(listener)
		.report(0);
	}

	@Override
	public int getIcon() {
		return 0;
	}
}
