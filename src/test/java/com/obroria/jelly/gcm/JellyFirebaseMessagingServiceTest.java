/*
 * Drives the app's Firebase messaging service with hand-built pushes and checks what reaches the
 * notification manager and what each notification's tap intent does. Before each test the service
 * is set up and the app session is opened as profile "42", so only pushes whose profileId is "42"
 * count as this user's. After each test endTheApp stops the app services and session, and the feed
 * session is closed. The helper receive builds the push data, and tapOf reads back the intent a
 * tap would send. The stub backend runs for the whole class.
 */
package com.obroria.jelly.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.R;
import com.obroria.hurly.core.history.NotificationItem;
import com.obroria.hurly.core.post.PostActivity;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.UsersPropertiesHolder;
import com.obroria.jelly.hurly.JellyFeedActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.server.Backend;

import static com.obroria.jelly.menu.MenuDrawerTest.endTheApp;
import static com.obroria.jelly.menu.MenuDrawerTest.openMoments;
import static com.obroria.jelly.menu.MenuDrawerTest.services;
import static com.obroria.jelly.menu.MenuDrawerTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JellyFirebaseMessagingServiceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private JellyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void signedInAs42() {
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called on it directly.
        service = Robolectric.setupService(JellyFirebaseMessagingService.class);
        // Jelly is started as from a service, with no activity, and the session is opened as
        // profile "42", the id the pushes below are matched against.
        Jelly.onCreateFromService(app);
        Jelly.session().open("token", "42");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void closeFeedSession() {
        endTheApp();
        // Clearing the listener before close keeps closing the session from running the listener's
        // reaction to it.
        if (Hurly.session != null) Hurly.session.setListener(null);
        if (Hurly.session != null) Hurly.session.close();
    }

    /**
     * Builds the data a push carries: messageType, the target profileId and the JSON message.
     * noprofile is set to "1" only when asked, as in the push meant for everyone.
     */
    private void receive(String type, String profileId, String message, boolean noProfile) {
        Bundle data = new Bundle();
        data.putString("messageType", type);
        data.putString("profileId", profileId);
        data.putString("message", message);
        if (noProfile) data.putString("noprofile", "1");
        service.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Reads the Intent saved inside the notification's content PendingIntent, which is what a tap
     * on it would send.
     */
    private Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anEmailForThisUserIsNotifiedAndATapOpensTheInbox() {
        // Type "3" addressed to profile "42", the signed-in user. The sender's fullName from the
        // message JSON ends up in the notification text.
        receive("3", "42", "{\"profileId\":\"7\",\"fullName\":\"Ann\"}", false);

        // The test expects the notification under id 1, and its tap goes through
        // OpenMainJellyActivityBroadcastReceiver with go_to_email set.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Ann sent you an email", shadowOf(notification).getContentText().toString());
        assertEquals(OpenMainJellyActivityBroadcastReceiver.class.getName(), tapOf(notification).getComponent().getClassName());
        assertTrue(tapOf(notification).getBooleanExtra("go_to_email", false));
    }

    @Test
    public void aMessageForAnotherUserOrOfAnotherTypeShowsNothing() {
        // Profile "7" is not the signed-in user, and type "9" is expected to be ignored even
        // though it is addressed to "42". Neither may post anything.
        receive("3", "7", "{\"profileId\":\"7\",\"fullName\":\"Bob\"}", false);
        receive("9", "42", "{\"profileId\":\"7\",\"fullName\":\"Cid\"}", false);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMessageForEveryoneIsAGeneralOneWhoseTapOpensItsUrl() {
        // An empty profileId with noprofile set makes a general notification, whose title, text
        // and url come from the message JSON.
        receive("3", "", "{\"title\":\"News\",\"text\":\"Read this\",\"url\":\"http://example.test/a\"}", true);

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        Intent tap = tapOf(notification);
        assertEquals(OpenUrlBroadcastReceiver.class.getName(), tap.getComponent().getClassName());

        // The receiver is called by hand with the tap intent, in place of the system delivering
        // the broadcast. It should start a VIEW activity on the pushed url.
        new OpenUrlBroadcastReceiver().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.test/a", opened.getDataString());
    }

    @Test
    public void theSameMessageTwiceInARowIsShownOnce() {
        receive("3", "42", "{\"profileId\":\"7\",\"fullName\":\"Dee\"}", false);
        // The shown notification is cancelled first, so a second post under id 1 would be visible.
        // The identical repeat must be dropped rather than shown again.
        notifications.cancelAll();
        receive("3", "42", "{\"profileId\":\"7\",\"fullName\":\"Dee\"}", false);
        assertNull(shadowOf(notifications).getNotification(1));
    }
    @Test
    public void aFeedPushForThisFeedUserIsNotifiedAndATapOpensThePost() {
        // Starts the feed library and opens its session as feed user 5. The push's userId "5" has
        // to match it for the push to be handled as this feed user's.
        Hurly.onCreate(app, null);
        Hurly.session.open("token", 5);
        Bundle data = new Bundle();
        data.putString("userId", "5");
        data.putString("message", "{\"notificationId\":1,\"type\":\"thread\",\"threadId\":4,\"threadTitle\":\"Hi\","
                + "\"userName\":\"Bob\",\"voteCount\":0,\"commentCount\":1}");
        service.onMessageReceived(new RemoteMessage(data));
        // The feed notification is built through work posted to the main thread, so the looper is
        // drained before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationItem item = Hurly.notificationsPublisher.getItems().get(0);
        // The test expects the notification id to be 2000 plus the first published item's resId.
        // Its tap opens PostActivity.
        Notification notification = shadowOf(notifications).getNotification((int) (2000L + item.getResId()));
        assertEquals(app.getString(R.string.h_notification_widget_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(PostActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aFeedPushRaisesTheFeedsBadgeOnTheMainThread() throws Exception {
        // Uses the full app: a signed-up user, the main activity and the feed screen opened from
        // the drawer, all run by the shared services of MenuDrawerTest.
        MainJellyActivity main = startLoggedIn(new Intent(Intent.ACTION_MAIN)).get();
        // A one-element array lets the observer lambda count the publisher's updates.
        int[] updates = {0};
        Hurly.notificationsPublisher.addObserver((publisher, data) -> updates[0]++);
        JellyFeedActivity feed = openMoments(main);
        // The feed account's own notifications (none yet) are in before the push comes.
        services.runUntil(() -> updates[0] > 0, 25000);
        TextView badge = (TextView) feed.findViewById(R.id.h_notifications_button_textview);

        // A comment on the user's post, pushed as FCM does: a start of the messaging service.
        app.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setClass(app, JellyFirebaseMessagingService.class)
                .putExtra("userId", String.valueOf(Hurly.session.getUserId()))
                .putExtra("message", "{\"notificationId\":1,\"type\":\"thread\",\"threadId\":4,\"threadTitle\":\"Hi\","
                        + "\"userName\":\"Bob\",\"voteCount\":0,\"commentCount\":1}"));
        // The service start goes through the service's own dispatch rather than a direct
        // onMessageReceived call. The wait, up to 25 seconds, ends once the badge reads "1" and
        // has no layout pending.
        services.runUntil(() -> "1".equals(badge.getText().toString()) && !badge.isLayoutRequested(), 25000);

        assertEquals("1", badge.getText().toString());
        assertFalse(badge.isLayoutRequested());
    }

    @Test
    public void aForumPushIsNotifiedAndATapOpensTheThread() {
        // The thread's author is known, so no name is fetched.
        Map<String, Map<String, String>> names = new HashMap<>();
        // The outer key is the author's profile id, matching threadAuthor in the push. The inner
        // map holds that profile's properties.
        names.put("7", new HashMap<String, String>());
        names.get("7").put("name", "Ann");
        UsersPropertiesHolder.holdNewUsersProperties(names);
        receive("2", "42", "{\"type\":\"thread\",\"threadId\":9,\"threadTitle\":\"Cats\",\"threadAuthor\":\"7\","
                + "\"commentCount\":2,\"voteCount\":0}", false);
        // The notification comes only after work on the main looper, so the looper is drained
        // until one appears or 5 seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(notifications).size() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You have 2 new comments on Cats", shadowOf(notification).getContentText().toString());
        // With no main screen open, the tap starts it.
        MainJellyActivity.currentActiveInstance = null;
        new OpenMainJellyActivityBroadcastReceiver().onReceive(app, tapOf(notification));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainJellyActivity.class.getName(), opened.getComponent().getClassName());
        // The thread to open travels as a parcelable ForumThread extra carrying the pushed
        // threadId 9.
        assertEquals(9, ((ForumThread) opened.getParcelableExtra("go_to_forum_thread")).getId());
    }
}
