/*
 * Tests chat history reading and receipt status against a real SQLite history that each test opens
 * fresh and installs as the global Wiire.chatHistorySQDataSource. The save helper sets
 * Wiire.username before every write, so each row belongs to whichever user was current at that
 * moment. Each test sets the username back to "me" before reading, because fetching only returns
 * that user's rows. The second test then follows a status value from the history into items
 * already on screen and into items read back later.
 */
package com.obroria.wiire.core.chatroom;

import android.app.Application;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.addon.ChatAddon;
import com.obroria.wiire.core.chatitem.ChatItem;
import com.obroria.wiire.core.chatitem.text.ChatItemText;
import com.obroria.wiire.core.history.ChatHistorySQDataSource;
import com.obroria.wiire.core.message.MessageMetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryFetcherTest {

    private ChatHistorySQDataSource history;

    @Before
    public void openHistory() {
        // A new instance is opened for every test and replaces the global one, so the fetcher and
        // status checker, which go through Wiire, read the rows this test wrote.
        history = new ChatHistorySQDataSource(RuntimeEnvironment.getApplication());
        history.open();
        Wiire.chatHistorySQDataSource = history;
    }

    private ChatItemText save(String user, String chatId, String sender, String text, long timestamp) {
        Wiire.username = user;
        // The message id is the timestamp as text, so id "4000" in the second test names the item
        // saved at 4000. Every item is saved with status 2, and that is what an item without a
        // receipt still reads back with.
        ChatItemText item = new ChatItemText(sender, text, new MessageMetaData("" + timestamp, 2, timestamp));
        history.save(item, chatId);
        return item;
    }

    private static List<String> texts(ArrayList<ChatItem> items) {
        List<String> texts = new ArrayList<String>();
        for (ChatItem item : items) texts.add(((ChatItemText) item).text);
        return texts;
    }

    @Test
    public void aChatsHistoryIsPagedNewestFirstAndOnlyForTheLoggedInUser() {
        save("me", "bob", "bob", "one", 1000);
        save("me", "bob", "me", "two", 2000);
        save("me", "ann", "ann", "other chat", 2500);
        // This row is in bob's chat and is newer than "two", yet it belongs to another user, so it
        // must not show up on any page.
        save("someone else", "bob", "bob", "other user", 2600);
        save("me", "bob", "bob", "three", 3000);
        Wiire.username = "me";

        // No addons, and a page size of 2: me's rows in bob's chat are 1000, 2000 and 3000, so the
        // first page is 3000 and 2000, newest first, and the second page holds only 1000.
        ChatHistoryFetcher fetcher = new ChatHistoryFetcher(new ChatAddon[0], "bob", 2);
        assertEquals(java.util.Arrays.asList("three", "two"), texts(fetcher.fetchChats()));
        assertTrue(fetcher.hasMoreItems());
        assertEquals(java.util.Arrays.asList("one"), texts(fetcher.fetchChats()));
        // The second page returned fewer items than the page size, so nothing older is left to
        // fetch.
        assertFalse(fetcher.hasMoreItems());
    }

    @Test
    public void aReceiptReachesASentMessageOnTheNextStatusCheckOrLiveOnceReadBackFromHistory() {
        ChatItemText sent = save("me", "bob", "me", "hi", 4000);
        save("me", "bob", "me", "on its way", 5000);
        Wiire.username = "me";

        // What the service stores when bob's receipt for message id 4000 comes in.
        history.saveStatus("bob", "me", "4000", 3);
        ArrayList<ChatItem> shown = new ArrayList<ChatItem>();
        shown.add(sent);
        // The checker reads the stored status for id "4000" in bob's chat and writes it into the
        // matching item that is already on screen.
        new ChatStatusChecker().checkStatusForChatItems("bob", shown);
        assertEquals(3, sent.messageMetaData.getStatus());

        // The chat is opened again while the second message still waits for its receipt.
        ChatItemText readBack = (ChatItemText) new ChatHistoryFetcher(new ChatAddon[0], "bob", 30).fetchChats().get(0);
        // fetchChats returns the newest item first, so this is "on its way" (id "5000"), which has
        // no stored receipt and keeps the status it was saved with.
        assertEquals(2, readBack.messageMetaData.getStatus());
        // A live update for id "5000" reaches the item that was read back from history, with no
        // second fetch.
        Wiire.messageStatusUpdatePublisher.messageStatusChanged("5000", 3);
        assertEquals(3, readBack.messageMetaData.getStatus());
    }
}
