/*
 * Settings row that asks for confirmation in an alert. On the confirming button it wipes the
 * current user's stored chat history and last-message records.
 */
package com.obroria.jelly.settings.items;

import android.content.Context;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.wiire.core.Wiire;

public class DeleteChatsSettingsItem extends SettingsItem {

	public DeleteChatsSettingsItem(Context context, Helper helper) {
		super(context, helper);
	}
	
	@Override
	protected void doAction(View view) {
		// The helper owns the dialog, and clearing runs later in the callback only if the user
		// confirms.
		this.helper.presentAlertDialog(R.string.settings_delete_all_conversations_query_title, R.string.settings_delete_all_conversations_query_body, new AlertFragment.Listener() {
			@Override
			public void didSelectButton(int button_number) {
				// Any other button number leaves both stores untouched.
				if (button_number == 1) { // Borrar conversaciones.
					Wiire.chatHistorySQDataSource.clear(Wiire.username);
					Wiire.lastChatMessagesDataSource.clear(Wiire.username);
				}
			}
		});
	}

	@Override
	protected int getTitle() {
		return R.string.settings_delete_all_conversations;
	}

	@Override
	protected int getSubtitle() {
		return 0;
	}

}
