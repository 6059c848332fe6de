package com.obroria.jelly.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.obroria.jelly.Jelly;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JellyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JellyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void signedInAs42() {
        service = Robolectric.setupService(JellyFirebaseMessagingService.class);
        Jelly.onCreateFromService(app);
        Jelly.session().open("token", "42");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void receive(String type, String profileId, String message, boolean noProfile) {
        Bundle data = new Bundle();
        data.putString("messageType", type);
        data.putString("profileId", profileId);
        data.putString("message", message);
        if (noProfile) data.putString("noprofile", "1");
        service.onMessageReceived(new RemoteMessage(data));
    }

    private Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anEmailForThisUserIsNotifiedAndATapOpensTheInbox() {
        receive("3", "42", "{\"profileId\":\"7\",\"fullName\":\"Ann\"}", false);

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Ann sent you an email", shadowOf(notification).getContentText().toString());
        assertEquals(OpenMainJellyActivityBroadcastReceiver.class.getName(), tapOf(notification).getComponent().getClassName());
        assertTrue(tapOf(notification).getBooleanExtra("go_to_email", false));
    }

    @Test
    public void aMessageForAnotherUserOrOfAnotherTypeShowsNothing() {
        receive("3", "7", "{\"profileId\":\"7\",\"fullName\":\"Bob\"}", false);
        receive("9", "42", "{\"profileId\":\"7\",\"fullName\":\"Cid\"}", false);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMessageForEveryoneIsAGeneralOneWhoseTapOpensItsUrl() {
        receive("3", "", "{\"title\":\"News\",\"text\":\"Read this\",\"url\":\"http://example.test/a\"}", true);

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        Intent tap = tapOf(notification);
        assertEquals(OpenUrlBroadcastReceiver.class.getName(), tap.getComponent().getClassName());

        new OpenUrlBroadcastReceiver().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.test/a", opened.getDataString());
    }

    @Test
    public void theSameMessageTwiceInARowIsShownOnce() {
        receive("3", "42", "{\"profileId\":\"7\",\"fullName\":\"Dee\"}", false);
        notifications.cancelAll();
        receive("3", "42", "{\"profileId\":\"7\",\"fullName\":\"Dee\"}", false);
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
