/*
 * Supplies the chat's items and, as a separate list, its media items.
 */
package com.obroria.wiire.core.chatitem;

import java.util.ArrayList;

public interface ChatItemsProvider {
    ArrayList<ChatItem> getChatItems();
    ArrayList<ChatItem> getMediaItems();
}
