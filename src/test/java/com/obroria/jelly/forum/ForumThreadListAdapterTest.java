package com.obroria.jelly.forum;

import com.obroria.jelly.forum.sort.ForumSortPopular;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListCommentItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListLoadingItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListMainItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListReplyItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForumThreadListAdapterTest {

    private static String comment(int id, String replies) {
        return "{\"id\":" + id + ",\"author\":\"5\",\"content\":\"c" + id + "\",\"comments\":[" + replies + "]}";
    }

    private static String rows(ForumThreadListAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.append(item instanceof ForumThreadListMainItem ? "T" : item instanceof ForumThreadListCommentItem ? "C"
                    : item instanceof ForumThreadListReplyItem ? "r" : item instanceof ForumThreadListLoadingItem ? "." : "?");
        }
        return rows.toString();
    }

    @Test
    public void aThreadListsItsCommentsWithAtMostThreeRepliesEachUntilShowMore() throws JSONException {
        String replies = comment(11, "") + "," + comment(12, "") + "," + comment(13, "") + "," + comment(14, "");
        ForumThread thread = ForumThread.fromJSON(new JSONObject("{\"id\":1,\"author\":\"5\",\"title\":\"t\",\"content\":\"b\","
                + "\"creationDate\":\"2016-07-01 10:20:30+0000\",\"comments\":[" + comment(2, replies) + "," + comment(3, "") + "]}"));
        ForumThreadListAdapter adapter = new ForumThreadListAdapter(thread, null, null);

        assertEquals("TCrrrC.", rows(adapter));

        adapter.onShowMore(thread.getComments().get(0));
        adapter.setShowLoading(false);
        adapter.notifyDataSetChanged();
        assertEquals("TCrrrrC", rows(adapter));
    }

    @Test
    public void theChosenSortIsKeptWhenTheThreadIsListedAgain() throws JSONException {
        ForumThread thread = ForumThread.fromJSON(new JSONObject("{\"id\":1,\"author\":\"5\",\"title\":\"t\",\"content\":\"b\"}"));
        ForumThreadListAdapter adapter = new ForumThreadListAdapter(thread, null, null);
        ForumSortPopular popular = new ForumSortPopular();
        ((ForumThreadListMainItem) adapter.getItem(0)).currentSortStrategy = popular;

        adapter.notifyDataSetChanged();

        ForumThreadListMainItem main = (ForumThreadListMainItem) adapter.getItem(0);
        assertTrue(main.currentSortStrategy == popular);
    }
}
