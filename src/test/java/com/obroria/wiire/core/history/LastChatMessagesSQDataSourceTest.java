/*
 * Tests the chat-list store, which keeps one row per chat for the user named in Wiire.username at
 * the time of the write. replaceOrInsert overwrites a chat's row, and getNumPending counts the
 * chats still marked pending.
 */
package com.obroria.wiire.core.history;

import android.app.Application;

import com.obroria.wiire.core.Wiire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LastChatMessagesSQDataSourceTest {

    /**
     * The pending flag is set after construction, so the constructor's last argument stays false
     * for every item built here.
     */
    private static BriefChatItem brief(String chatId, String text, long timestamp, boolean pending) {
        BriefChatItem item = new BriefChatItem(chatId, text, timestamp, false);
        item.setPending(pending);
        return item;
    }

    @Test
    public void theChatListKeepsTheLatestMessageOfEachChatAndCountsUnreadChats() {
        LastChatMessagesSQDataSource chats = new LastChatMessagesSQDataSource(RuntimeEnvironment.getApplication());
        chats.open();
        Wiire.username = "someone else";
        // This row is written under another user, so it must not count toward me's chats below.
        chats.replaceOrInsert(brief("bob", "not mine", 500, true));
        Wiire.username = "me";
        chats.replaceOrInsert(brief("bob", "hello", 1000, true));
        chats.replaceOrInsert(brief("ann", "hey", 2000, true));
        chats.replaceOrInsert(brief("bob", "again", 3000, true));

        // Three writes by me cover only two chats: bob's row from 1000 is replaced by the one from
        // 3000, which leaves two rows.
        assertEquals(2, chats.count());
        assertEquals("again", chats.get("bob").getBriefText());
        assertEquals(2, chats.getNumPending());

        // Opening bob's chat marks it read (action 4).
        chats.setPending("bob", false);
        assertFalse(chats.get("bob").isPending());
        // Only ann's chat is still pending.
        assertEquals(1, chats.getNumPending());
    }
}
