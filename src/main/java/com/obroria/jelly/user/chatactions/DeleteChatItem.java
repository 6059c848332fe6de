/*
 * Menu action that, after a yes/no prompt, deletes a Chattable's locally stored chat history and
 * last-message entry, then closes or refreshes the host screen.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.wiire.core.ChatActivity;
import com.obroria.wiire.core.Wiire;

public class DeleteChatItem extends ChattableActionItem {

	public DeleteChatItem(Activity activity, Chattable user) {
		super(activity, user);
	}

	@Override
	public String getName() {
		return activity.getString(R.string.delete_chat);
	}

	@Override
	public void doAction() {
		presentAlertDialog(R.string.delete_chat, R.string.delete_chat_body, new AlertFragment.Listener() {
			
			@Override
			public void didSelectButton(int action) {
				
				// 1 is the accept button
				if(action == 1) {
					doActionWithoutPrompt();
				}
			}
		});
	}

	/**
	 * Skips the prompt, and ReportItem calls it directly. In the wiire ChatActivity the screen is
	 * finished because its chat no longer exists. In MainJellyActivity the last-chat list is
	 * refreshed instead.
	 */
	protected void doActionWithoutPrompt() {

		Wiire.chatHistorySQDataSource.delete(Wiire.username, user.getId());
		Wiire.lastChatMessagesDataSource.delete(user.getId());
		if(activity instanceof ChatActivity) {

			activity.finish();
		}
		else if(activity instanceof MainJellyActivity) {
			((MainJellyActivity) activity).updatedLastChatItems();
		}
	}

	@Override
	public int getIcon() {
		return 0;
	}
}
