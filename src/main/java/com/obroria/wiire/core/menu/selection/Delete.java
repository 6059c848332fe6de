/*
 * Deletes each selected chat item from the stored chat history under the provider's chat id, then
 * asks the provider to remove them from the selection.
 */
package com.obroria.wiire.core.menu.selection;

import android.app.Activity;

import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;

import java.util.ArrayList;

/**
 * ActionBar MenuItem for deleting selected content.
 *
 */
public class Delete extends SelectionMenuItem {

    public Delete(Activity activity, Provider provider) {
        super(activity, provider);
    }

    @Override
    public int getName() {
        return R.string.w_delete;
    }

    @Override
    public void doAction() {
        String chatId = provider.getChatId();
        ArrayList<ChatItem> items = provider.getSelectedItems();
        for (ChatItem item : items) {
            // Every selected item is cast to BaseChatItem, so the selection must hold only that
            // kind; any other ChatItem throws ClassCastException and removeSelectedItems is never
            // reached.
            Wiire.chatHistorySQDataSource.delete((BaseChatItem) item, chatId);
        }
        provider.removeSelectedItems();
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_action_discard;
    }
}
