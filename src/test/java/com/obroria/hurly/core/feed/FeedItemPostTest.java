/*
 * Robolectric tests of feed and history rows. The first inflates a single FeedItemPost row and
 * checks which buttons show and how wide the views are at 600 px. The second drives the whole app
 * against the Backend stub, which is started once per class. Calls made as other apps create two
 * users and their posts. The test then follows the author name from the feed to the profile, and
 * the profile's More button to HistoryActivity. The third serves two history pages from a
 * HurlyTestServer and fires the list's scroll listener to fetch the second page.
 */
package com.obroria.hurly.core.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.HurlyTestServer;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.history.HistoryActivity;
import com.obroria.hurly.core.history.HistoryFetcher;
import com.obroria.hurly.core.history.HistoryItem;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.util.request.RequestSender;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.analytics.AnalyticsTracker;
import com.obroria.jelly.email.EmailActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Backend;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static com.obroria.jelly.chat.ChatFromStartTest.otherAppCalls;
import static com.obroria.jelly.menu.MenuDrawerTest.openMoments;
import static com.obroria.jelly.menu.MenuDrawerTest.services;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedItemPostTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @After
    public void closeSession() {
        // Runs after every test, so the next test starts with no app running and no session open.
        endTheApp();
        Hurly.session.close();
    }

    @Test
    public void yourOwnPostKeepsItsTitleBesideTheOptionsButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Hurly.onCreate(activity, null);
        // Opens the session as user 5, the same userId the post carries, so the row treats it as
        // the user's own post.
        Hurly.session.open("token", 5);
        FeedItemPost item = new FeedItemPost(Post.fromJSON(new JSONObject(
                "{\"id\":4,\"isNsfw\":false,\"title\":\"Ann says hello\",\"userId\":5,\"userName\":\"Ann\"}")));
        View row = LayoutInflater.from(activity).inflate(item.layoutId(), null);
        item.adaptView(row);
        // The width is fixed at 600 px and the height is left unbounded; layout then gives every
        // view the size the width assertions below read.
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 600, row.getMeasuredHeight());

        assertEquals(View.GONE, row.findViewById(R.id.h_feed_item_post_flag_button).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.h_feed_item_post_options).getVisibility());
        // The title must take more than half of the 600 px row while the author name still gets
        // some width.
        assertTrue(row.findViewById(R.id.h_feed_item_post_title).getWidth() > 300);
        assertTrue(row.findViewById(R.id.h_feed_item_post_author).getWidth() > 0);
    }

    @Test
    public void anAuthorsNameOpensTheirProfileWhoseMoreListsTheirActivity() throws Exception {
        ActivityController<MainJellyActivity> app = startLoggedIn(new Intent(Intent.ACTION_MAIN));
        // Ann has been through the status check (photo, wizard, location) that MainJellyActivityTest walks.
        app.get().userLoggedIn();
        // In each result of otherAppCalls, element 0 is parsed as the reply's JSON and element 1
        // is passed to later calls as their last argument. The cookie here is the session token
        // without its first three characters.
        String[] ann = otherAppCalls("POST", "hurly/user", new JSONObject().put("action", "create").put("profileId", Jelly.session().getProfileID())
                .put("cookie", Jelly.session().getToken().substring(3)), null);
        long annsPost = new JSONObject(otherAppCalls("POST", "hurly/thread", new JSONObject().put("action", "create").put("title", "Ann says hello"), ann[1])[0]).getLong("id");
        // Bob posts twelve times, then comments on and votes for Ann's post.
        JSONObject bobsProfile = EmailActivityTest.signUp("Bob");
        String[] bob = otherAppCalls("POST", "hurly/user", new JSONObject().put("action", "create").put("profileId", bobsProfile.getString("id"))
                .put("cookie", bobsProfile.getString("cookie").substring(3)), null);
        long bobId = new JSONObject(bob[0]).getLong("id");
        // Twelve posts are more than one history page of ten, so the history test below sees only
        // part of them.
        for (int i = 1; i <= 12; i++) otherAppCalls("POST", "hurly/thread", new JSONObject().put("action", "create").put("title", "Bob's post " + i), bob[1]);
        otherAppCalls("POST", "hurly/comment", new JSONObject().put("action", "create").put("threadId", annsPost).put("content", "Hi Ann"), bob[1]);
        otherAppCalls("POST", "hurly/thread", new JSONObject().put("action", "vote").put("threadId", annsPost).put("type", "up"), bob[1]);

        // Ann's own notifications: Bob's comment and vote on her post.
        FeedActivity feed = openMoments(app.get());
        // The comment and the vote on the one post are expected to show up as a single
        // notification item.
        services.runUntil(() -> Hurly.notificationsPublisher.getItems().size() == 1, 25000);
        assertEquals("Ann says hello", Hurly.notificationsPublisher.getItems().get(0).getPost().getTitle());

        // Bob's name on his post in the feed opens his profile.
        ListView list = (ListView) feed.findViewById(R.id.h_feed_fragment_listview);
        // Single-element arrays let the lambdas write results back, because lambdas can only
        // capture effectively final locals.
        int[] bobsRow = {-1};
        services.runUntil(() -> {
            // Every pass scans all rows, and the last row by the second user wins.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof FeedItemPost && ((FeedItemPost) item).getPost().getAuthorId() == bobId) bobsRow[0] = i;
            }
            return bobsRow[0] >= 0;
        }, 25000);
        // Builds a fresh view for that position, so the click works whether or not the row is on
        // screen.
        list.getAdapter().getView(bobsRow[0], null, list).findViewById(R.id.h_feed_item_post_author).performClick();
        Intent[] started = {null};
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are skipped until one targets MainJellyActivity.
        services.runUntil(() -> (started[0] = shadowOf(feed).getNextStartedActivity()) != null
                && started[0].getComponent() != null && MainJellyActivity.class.getName().equals(started[0].getComponent().getClassName()), 25000);
        // Hands the intent to the running main activity as a new intent, pausing and resuming it
        // around delivery as the system does.
        app.pause().newIntent(started[0]).resume();

        // His profile's Moments card has more than its three rows; More lists his activity.
        View[] more = {null};
        services.runUntil(() -> {
            ListView profile = (ListView) app.get().findViewById(com.obroria.jelly.R.id.profile_listview);
            if (profile == null || profile.getAdapter() == null) return false;
            // A ListView only creates rows near what is shown, so selecting the last row makes the
            // More button exist to be found.
            profile.setSelection(profile.getAdapter().getCount() - 1);
            more[0] = app.get().findViewById(com.obroria.jelly.R.id.view_profile_hurly_activity_history_more_button);
            return more[0] != null && more[0].getVisibility() == View.VISIBLE;
        }, 25000);
        more[0].performClick();
        Intent history = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the history activity
        // is built here from the captured intent.
        ListView rows = (ListView) Robolectric.buildActivity(HistoryActivity.class, history).setup().get()
                .findViewById(R.id.h_history_activity_listview);
        services.runUntil(() -> rows.getAdapter().getCount() == 10, 25000);
        assertEquals(10, rows.getAdapter().getCount());
        HistoryItem latest = (HistoryItem) rows.getAdapter().getItem(0), created = (HistoryItem) rows.getAdapter().getItem(1);
        assertEquals("You commented on Ann says hello", latest.getSpannableForListView(feed).toString());
        assertEquals("You created the post Bob's post 12", created.getSpannableForListView(feed).toString());
        // Newest first: row 0 is the comment and rows 1 to 9 are posts 12 down to 4, which leaves
        // posts 3 to 1 off this page of ten.
        assertEquals("Bob's post 4", ((HistoryItem) rows.getAdapter().getItem(9)).getPost().getTitle());
    }

    @Test
    public void historyScrolledToItsLastRowLoadsTheNextPage() throws Exception {
        HurlyTestServer server = new HurlyTestServer();
        try {
            RequestSender.productionServletBaseUrl = server.url();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Hurly.onCreate(activity, null);
            Hurly.session.open("token", 5);
            Hurly.analyticsTracker = new AnalyticsTracker();
            // Queues two history pages, answered in this order: ids 1 to 10 with next-page token
            // 77, then ids 11 to 14 with the last-page token.
            for (int[] page : new int[][]{{1, 10}, {11, 4}}) {
                StringBuilder items = new StringBuilder();
                for (int id = page[0]; id < page[0] + page[1]; id++) {
                    // A comma goes before every item but the first; for example, page {11, 4}
                    // yields threadIds 11, 12, 13 and 14.
                    items.append(id > page[0] ? "," : "").append("{\"threadId\":").append(id).append(",\"activityType\":\"created\"}");
                }
                server.reply(200, "{\"notifications\":[" + items + "],\"nextPageToken\":" + (page[0] == 1 ? 77 : HistoryFetcher.LAST_PAGE_TOKEN) + "}");
            }
            Intent intent = new Intent(activity, HistoryActivity.class).putExtra("userId", 9L);
            ListView rows = (ListView) Robolectric.buildActivity(HistoryActivity.class, intent).setup().get()
                    .findViewById(R.id.h_history_activity_listview);
            // Only the first reply has been fetched at this point.
            HurlyTestServer.waitFor(() -> rows.getAdapter().getCount() == 10);

            // Calls the list's scroll listener directly with first visible row 5, 5 visible rows
            // and 10 in total, so 5 + 5 = 10 means the last row is in view.
            ReflectionHelpers.<AbsListView.OnScrollListener>getField(rows, "mOnScrollListener").onScroll(rows, 5, 5, 10);
            HurlyTestServer.waitFor(() -> rows.getAdapter().getCount() == 14);
            // Request 1 is the second fetch, and its body carries the token 77 from the first
            // reply.
            assertEquals(77, server.request(1).getLong("nextPageToken"));
        } finally {
            // Stops the server even when an assertion fails, so its thread and port are released.
            server.stop();
        }
    }
}
