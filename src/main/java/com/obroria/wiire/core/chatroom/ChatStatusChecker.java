/*
 * Brings the status of the user's own pending messages in line with stored chat history, running
 * one cursor query per item by chat id, username and timestamp, and calling messageStatusUpdated
 * only when the stored status differs.
 */
package com.obroria.wiire.core.chatroom;

import android.database.Cursor;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.history.ChatHistorySQDataSource;

import java.util.ArrayList;

public class ChatStatusChecker {

    public void checkStatusForChatItems(String chatId, ArrayList<ChatItem> itemsToCheckStatus) {

        for (ChatItem chatItem : itemsToCheckStatus) {
            // Callers must pass only BaseChatItems; any other type fails this cast.
            BaseChatItem baseChatItem = (BaseChatItem) chatItem;
            Cursor cursor = Wiire.chatHistorySQDataSource.getCursorForChat(chatId, Wiire.username, baseChatItem.messageMetaData.getTimestamp());
            cursor.moveToNext();
            // Only the first matching row is read; with no row the item is left unchanged.
            if (!cursor.isAfterLast()) {
                ChatHistorySQDataSource.Item historyItem = Wiire.chatHistorySQDataSource.itemFromCursor(cursor);
                if (historyItem.status != baseChatItem.messageMetaData.getStatus()) {
                    baseChatItem.messageStatusUpdated(baseChatItem.messageMetaData.getId(), historyItem.status);
                }
            }
            cursor.close();
        }
    }
}
