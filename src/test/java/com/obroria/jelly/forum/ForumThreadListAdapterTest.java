/*
 * Tests the rows ForumThreadListAdapter builds for a parsed ForumThread, then forum notifications
 * and author taps against a Backend started once for the class. rows encodes each adapter item as
 * one letter, so a list's shape reads as a short string, and comment builds a comment's JSON with
 * its nested replies. The end-to-end tests start the app logged in through MenuDrawerTest helpers
 * and create a thread through the app's ForumRequestSender. They act as other users through
 * otherAppCalls with those users' cookies, and notification opens the forum's list of
 * notifications. After each test the app's statics are cleared.
 */
package com.obroria.jelly.forum;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.email.EmailActivityTest;
import com.obroria.jelly.forum.activity.ForumNotificationsConsumer;
import com.obroria.jelly.forum.activity.ForumOwnedItemsFetcher;
import com.obroria.jelly.forum.activity.items.NotificationItem;
import com.obroria.jelly.forum.sort.ForumSortPopular;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListCommentItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListLoadingItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListMainItem;
import com.obroria.jelly.forum.threadlistitems.ForumThreadListReplyItem;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.server.Backend;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static com.obroria.jelly.chat.ChatFromStartTest.otherAppCalls;
import static com.obroria.jelly.menu.MenuDrawerTest.group;
import static com.obroria.jelly.menu.MenuDrawerTest.services;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static com.obroria.jelly.menu.MenuDrawerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForumThreadListAdapterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @After
    public void clearStatics() {
        endTheApp();
    }

    /** Opens the forum from the drawer and, once the top bar counts one notification, the list of them: the first row. */
    private static TextView notification(MainJellyActivity activity) throws Exception {
        // Opens the forum by tapping its group in the side drawer.
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        tap(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, R.string.forum)));
        TextView count = (TextView) activity.findViewById(R.id.top_bar_forum_pendings_textview);
        // Waits until the top bar counts exactly one pending notification; contentEquals compares
        // against the CharSequence the view holds.
        services.runUntil(() -> "1".contentEquals(count.getText()), 25000);
        activity.findViewById(R.id.top_bar_forum_pendings_button).performClick();
        TextView[] first = new TextView[1];
        // The list and its first row appear only after loading, so both are looked up again on
        // each poll.
        services.runUntil(() -> {
            ListView list = (ListView) activity.findViewById(R.id.forum_activity_history_listview);
            View row = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
            return row != null && (first[0] = (TextView) row.findViewById(R.id.forum_activity_history_item_textview)) != null;
        }, 25000);
        return first[0];
    }

    /**
     * Every comment has author "5" and content "c" followed by its id; replies is a
     * comma-separated list of nested comments, empty for none.
     */
    private static String comment(int id, String replies) {
        return "{\"id\":" + id + ",\"author\":\"5\",\"content\":\"c" + id + "\",\"comments\":[" + replies + "]}";
    }

    /**
     * "T" is the thread's main item, "C" a comment, "r" a reply, "." the loading row and "?"
     * anything else.
     */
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
        // Comment 2 gets four replies, one more than is shown at first.
        String replies = comment(11, "") + "," + comment(12, "") + "," + comment(13, "") + "," + comment(14, "");
        ForumThread thread = ForumThread.fromJSON(new JSONObject("{\"id\":1,\"author\":\"5\",\"title\":\"t\",\"content\":\"b\","
                + "\"creationDate\":\"2016-07-01 10:20:30+0000\",\"comments\":[" + comment(2, replies) + "," + comment(3, "") + "]}"));
        // The other two arguments are null, and the rows are only read through getItem, never
        // drawn.
        ForumThreadListAdapter adapter = new ForumThreadListAdapter(thread, null, null);

        // The thread comes first, then comment 2 with three of its four replies, then comment 3,
        // then the loading row, which is on by default.
        assertEquals("TCrrrC.", rows(adapter));

        // Showing more on comment 2 adds its fourth reply, and turning loading off drops the
        // trailing row.
        adapter.onShowMore(thread.getComments().get(0));
        adapter.setShowLoading(false);
        adapter.notifyDataSetChanged();
        assertEquals("TCrrrrC", rows(adapter));
    }

    @Test
    public void anExpandedCommentStaysExpandedWhenTheThreadIsFetchedInAnotherOrder() throws JSONException {
        String replies = comment(11, "") + "," + comment(12, "") + "," + comment(13, "") + "," + comment(14, "");
        String head = "{\"id\":1,\"author\":\"5\",\"title\":\"t\",\"content\":\"b\",\"comments\":[";
        ForumThread thread = ForumThread.fromJSON(new JSONObject(head + comment(2, replies) + "," + comment(3, "") + "]}"));
        ForumThreadListAdapter adapter = new ForumThreadListAdapter(thread, null, null);
        // Loading is off, so the string ends with the last comment.
        adapter.setShowLoading(false);
        adapter.onShowMore(thread.getComments().get(0));
        assertEquals("TCrrrrC", rows(adapter));

        // Sorted otherwise, the refetch puts comment 3 first.
        thread.readJSON(new JSONObject(head + comment(3, "") + "," + comment(2, replies) + "]}"));
        adapter.notifyDataSetChanged();
        // Comment 3 now comes first, and comment 2 still shows all four replies.
        assertEquals("TCCrrrr", rows(adapter));
    }

    @Test
    public void theChosenSortIsKeptWhenTheThreadIsListedAgain() throws JSONException {
        // A thread with no comments lists only its main item.
        ForumThread thread = ForumThread.fromJSON(new JSONObject("{\"id\":1,\"author\":\"5\",\"title\":\"t\",\"content\":\"b\"}"));
        ForumThreadListAdapter adapter = new ForumThreadListAdapter(thread, null, null);
        ForumSortPopular popular = new ForumSortPopular();
        ((ForumThreadListMainItem) adapter.getItem(0)).currentSortStrategy = popular;

        adapter.notifyDataSetChanged();

        ForumThreadListMainItem main = (ForumThreadListMainItem) adapter.getItem(0);
        // The == check tests identity, so the main item after the rebuild must hold the very
        // strategy object that was chosen.
        assertTrue(main.currentSortStrategy == popular);
    }

    @Test
    public void aForumNotificationShowsWhatIsNewAndClearsOnceTheThreadIsSeen() throws Exception {
        // The app's logged-in user posts the thread below through ForumRequestSender, so the
        // counts checked are that user's notifications.
        MainJellyActivity activity = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();
        // Bob and Cy are separate accounts, and only their cookies are kept, for calls made as
        // them.
        String bob = EmailActivityTest.signUp("Bob").getString("cookie");
        String cy = EmailActivityTest.signUp("Cy").getString("cookie");
        JSONObject save = new JSONObject().put("action", "save").put("topicId", 1).put("title", "Ann's thread").put("content", "Hello").put("countryCode", "");
        // The thread's id comes from the backend's reply to the save.
        long thread = new JSONObject(EntityUtils.toString(new ForumRequestSender().post("thread", save).getEntity())).getLong("id");
        // Cy comments on the thread; the first element of the result is the response body, which
        // gives the comment's id.
        long comment = new JSONObject(otherAppCalls("POST", "forums/comment", new JSONObject().put("action", "save").put("threadId", thread).put("content", "Hi Ann"), cy)[0]).getLong("id");
        // Bob replies to Cy's comment through parentId, then downvotes the thread.
        otherAppCalls("POST", "forums/comment", new JSONObject().put("action", "save").put("threadId", thread).put("parentId", comment).put("content", "Hi Cy"), bob);
        otherAppCalls("POST", "forums/threadFeedback", new JSONObject().put("threadId", thread).put("type", "down"), bob);

        // Ann is told of Cy's comment, not of the reply to it nor of the downvote, which her app does not count.
        TextView notification = notification(activity);
        assertEquals("You have 1 new comment on Ann's thread", notification.getText().toString());

        // She taps it: the thread opens with the comment and its reply, and the notification is gone.
        notification.performClick();
        ListView[] rows = new ListView[1];
        TextView count = (TextView) activity.findViewById(R.id.top_bar_forum_pendings_textview);
        // Waits for three rows (the thread, Cy's comment and Bob's reply) and for the top bar
        // count to clear.
        services.runUntil(() -> (rows[0] = (ListView) activity.findViewById(R.id.forum_thread_listview)) != null
                && rows[0].getChildCount() == 3 && count.getText().length() == 0, 25000);
        assertEquals(3, rows[0].getChildCount());
        assertEquals("", count.getText().toString());

        // On the next refresh it does not come back; only Cy's upvote, which is new, shows.
        otherAppCalls("POST", "forums/threadFeedback", new JSONObject().put("threadId", thread).put("type", "up"), cy);
        // The helper opens the forum again and waits for a count of one, which is now the vote.
        assertEquals("You have 1 new vote on Ann's thread", notification(activity).getText().toString());

        // Bob, who only replied to a comment, has nothing to be told of.
        ArrayList<NotificationItem> bobs = new ArrayList<>();
        // Bob's notifications, fetched with his cookie, are run through ForumOwnedItemsFetcher
        // into an empty list.
        new ForumOwnedItemsFetcher().populateNotificationsFromOwnedItems(bobs, new ForumNotificationsConsumer(activity),
                new JSONArray(otherAppCalls("POST", "forums/notifications", new JSONObject(), bob)[0]));
        assertEquals(0, bobs.size());
    }

    @Test
    public void aTapOnTheNameOfAnAuthorWhoHasLeftEndsTheLoading() throws Exception {
        MainJellyActivity activity = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();
        String bob = EmailActivityTest.signUp("Bob").getString("cookie");
        JSONObject save = new JSONObject().put("action", "save").put("topicId", 1).put("title", "Ann's thread").put("content", "Hello").put("countryCode", "");
        long thread = new JSONObject(EntityUtils.toString(new ForumRequestSender().post("thread", save).getEntity())).getLong("id");
        // Bob comments, so his name appears in the thread.
        otherAppCalls("POST", "forums/comment", new JSONObject().put("action", "save").put("threadId", thread).put("content", "Hi Ann"), bob);
        // Bob then deletes his account, so his profile is no longer found.
        otherAppCalls("DELETE", "jelly/profile", null, bob);

        // The notification of Bob's comment opens the thread.
        notification(activity).performClick();
        View[] name = new View[1];
        // Waits for a comment author's name to be shown.
        services.runUntil(() -> (name[0] = activity.findViewById(R.id.forum_thread_comment_user_name_textview)) != null, 25000);
        name[0].performClick();
        // Runs pending fragment transactions now, so the "loading" fragment added by the tap can
        // be found at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));

        // With Bob's account deleted, the test expects the loading fragment to be removed once the
        // lookup ends rather than stay on screen.
        services.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("loading") == null, 25000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }
}
