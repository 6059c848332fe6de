/*
 * Pages through the stored history of one chat and turns each database row into a chat item. A
 * cursor is opened on the first fetchChats call and kept between calls, so each call continues
 * where the last stopped until the rows run out and the cursor is closed. fetchChatsAfterChatItems
 * builds on this paging to collect only items newer than a given list. getChatItem decodes a row's
 * JSON by type, handling text itself and every other type through the addons.
 */
package com.obroria.wiire.core.chatroom;

import android.database.Cursor;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.ChatItemType;
import com.obroria.wiire.core.chatitem.text.ChatItemText;
import com.obroria.wiire.core.history.ChatHistorySQDataSource;
import com.obroria.wiire.core.message.MessageMetaData;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryFetcher {

    private Cursor cursor;
    private boolean hasMoreItems = true;
    private ChatAddon[] addons;
    private String chatId;
    private int itemsPerPage;

    public ChatHistoryFetcher(ChatAddon[] addons, String chatId, int itemsPerPage) {
        this.addons = addons;
        this.chatId = chatId;
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    protected void finalize() throws Throwable {
        if (cursor != null && !cursor.isClosed())cursor.close();
        super.finalize();
    }

    /**
     * Returns an empty list when chatId is null or the rows are already used up.
     */
    public ArrayList<ChatItem> fetchChats(){
        ArrayList<ChatItem> fetchedItems = new ArrayList<>();
        if(chatId != null){
            if(cursor == null){
                cursor = Wiire.chatHistorySQDataSource.getCursorForChat(chatId);
                cursor.moveToFirst();
            }

            if(hasMoreItems){
                int i = 0;
                // Each row counts against itemsPerPage even when it decodes to null, so a page can
                // hold fewer items. With itemsPerPage 20 and 45 rows, calls return at most 20, 20
                // and 5 items, and hasMoreItems turns false after the third.
                while (!cursor.isAfterLast() && i++ < itemsPerPage){
                    ChatItem chatItem = getChatItem(Wiire.chatHistorySQDataSource.itemFromCursor(cursor));
                    if(chatItem != null){
                        fetchedItems.add(chatItem);
                    }
                    cursor.moveToNext();
                }
                hasMoreItems = !cursor.isAfterLast();
                if(!hasMoreItems){
                    cursor.close();
                }
                return fetchedItems;
            }
        }
        return fetchedItems;
    }

    public ArrayList<ChatItem> fetchChatsAfterChatItems(ArrayList<ChatItem> existingItems){
        ArrayList<ChatItem> newItems = new ArrayList<>();
        ArrayList<ChatItem> reversedItems = new ArrayList<>(existingItems);
        Collections.reverse(reversedItems);
        boolean reachedMarker = false;
        // Pages are fetched until one holds an item that is not new; the rest of that page is
        // still checked, and its new items are kept.
        while (hasMoreItems() && !reachedMarker){
            ArrayList<ChatItem> items = fetchChats();
            for (ChatItem item : items){
                if(isNewChatItem((BaseChatItem) item, reversedItems)){
                    newItems.add(item);
                }else {
                    reachedMarker = true;
                }
            }
        }
        return newItems;
    }

    // Decided by the first known item from the same sender (newest first)
    private boolean isNewChatItem(BaseChatItem baseChatItem, ArrayList<ChatItem> existingItems){
        for(ChatItem chatItem : existingItems){
            if(chatItem instanceof BaseChatItem){
                BaseChatItem item = (BaseChatItem) chatItem;
                // Example: existing items from A at 100 and then 130 are reversed, so the 130 one
                // is met first. A fetched item from A at 120 is then not new, one at 140 is, and
                // an equal timestamp is not new. A sender with no existing item always counts as
                // new.
                if(item.senderId.equals(baseChatItem.senderId)) return item.messageMetaData.getTimestamp() < baseChatItem.messageMetaData.getTimestamp();
            }
        }
        return true;
    }

    public boolean hasMoreItems(){
        return hasMoreItems;
    }

    protected ChatItem getChatItem(ChatHistorySQDataSource.Item item){
        ChatItem chatItem = null;
        try {
            JSONObject object = new JSONObject(item.messageJSON);
            int type = object.getInt("type");
            if (type == ChatItemType.TEXT) {
                chatItem = new ChatItemText(item.senderId);
                chatItem.readJSON(object);
            } else {
                // The loop does not stop at the first match, so when several addons can handle a
                // type, the last one's item is used.
                for (ChatAddon addOn : addons) {
                    if (addOn.canHandleType(type)) {
                        chatItem = addOn.chatItemForMessage(object, type, item.senderId);
                    }
                }
            }
        } catch (JSONException error) {

        }

        // chatItem stays null when the JSON fails to parse, lacks "type", or no addon handles the
        // type; fetchChats then skips that row.
        if (chatItem != null) {
            // Status and timestamp are taken from the database row, not from the JSON. A sent
            // message's id is its timestamp, so one still on its way gets the receipt live.
            if (chatItem instanceof BaseChatItem) {
                ((BaseChatItem)chatItem).messageMetaData.setStatus(item.status);
                ((BaseChatItem)chatItem).messageMetaData.setTimestamp(item.timestamp);
                ((BaseChatItem)chatItem).messageMetaData.setId("" + item.timestamp);
                if (item.status == MessageMetaData.STATUS_SENDING || item.status == MessageMetaData.STATUS_SENT) Wiire.messageStatusUpdatePublisher.register((BaseChatItem) chatItem);
            }

            return chatItem;
        }

        return null;
    }
}
