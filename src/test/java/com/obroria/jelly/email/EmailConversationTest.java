/*
 * Checks how EmailConversation.readJSON fills its fields from one inbox item sent by the server,
 * and which items it refuses. Each test parses a literal JSON object and reads the result back
 * through the getters.
 */
package com.obroria.jelly.email;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EmailConversationTest {

    @Test
    public void anInboxItemFromTheServerFillsTheConversation() throws JSONException {
        // One inbox item as the server lists it, inside an array.
        JSONArray inbox = new JSONArray("[{\"sender\":\"7\",\"receiver\":\"9\",\"thread\":42,"
                + "\"fullName\":\"Ann Lee\",\"profileImage\":\"http://pics/7.jpg\","
                + "\"creationTime\":\"2016-07-01 10:20:30+0000\",\"subject\":\"Hi\",\"body\":\"Coffee?\",\"isRead\":1}]");
        EmailConversation conversation = new EmailConversation();
        conversation.readJSON(inbox.getJSONObject(0));

        assertEquals("7", conversation.getSender());
        assertEquals("9", conversation.getReceiver());
        // The thread is a number in the JSON and comes back as an int.
        assertEquals(42, conversation.getThread());
        assertEquals("Ann Lee", conversation.getFullName());
        assertEquals("http://pics/7.jpg", conversation.getProfileImage());
        // The creation time stays the server's raw string and is not parsed here.
        assertEquals("2016-07-01 10:20:30+0000", conversation.getCreationTime());
        assertEquals("Hi", conversation.getSubject());
        assertEquals("Coffee?", conversation.getBody());
        assertEquals(1, conversation.getIsRead());
    }

    @Test
    public void anItemWithoutReadStateIsUnreadAndOneWithoutItsPartiesIsRejected() throws JSONException {
        EmailConversation conversation = new EmailConversation();
        conversation.readJSON(new JSONObject("{\"sender\":\"7\",\"receiver\":\"9\",\"thread\":1}"));
        // With no "isRead" key, the item counts as unread (0).
        assertEquals(0, conversation.getIsRead());

        try {
            // With no "sender", readJSON throws JSONException, and the empty catch treats that as
            // the expected outcome.
            new EmailConversation().readJSON(new JSONObject("{\"receiver\":\"9\",\"thread\":1}"));
            fail("an email without a sender must not parse");
        } catch (JSONException expected) {
        }
    }
}
