/*
 * Entry point for FCM data messages. A message whose data equals the previous one is dropped.
 * Otherwise the app and Wiire are set up if the service started without them, and the JSON in the
 * message field goes to the matching GcmReceiver. Messages flagged noprofile go to type 0
 * receivers. Others go to the receiver whose type equals messageType when profileId matches the
 * open session, and are also posted to hurly's receiver. lastReceivedExtras is updated after every
 * message, handled or not.
 */
package com.obroria.jelly.gcm;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obroria.hurly.core.GCMBroadcastReceiver;
import com.obroria.jelly.Jelly;
import com.obroria.wiire.core.Wiire;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JellyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One instance of each, shared by all messages, so per-instance state such as the forum
     * receiver's fields lasts across messages.
     */
    private static GcmReceiver[] receivers = new GcmReceiver[]{
            new NewPendingUsersReceiver(),
            new GeneralNotificationReceiver(),
            new ForumNotificationsReceiver(),
            new EmailNotificationReceiver()
    };

    /**
     * Only the very last message's data is kept, so a sequence A, B, A handles all three.
     */
    private static Map lastReceivedExtras;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map newExtras = remoteMessage.getData();

        // An exact repeat of the message just before is skipped entirely but still recorded below.
        boolean isDifferentThanLastNotification = lastReceivedExtras == null || !areBundlesEqual(newExtras, lastReceivedExtras);

        if (isDifferentThanLastNotification) {

            // Set up lazily, since the service can run before the app's usual startup.
            if (Wiire.sfxManager == null) {
                Wiire.onCreateFromService(this);
            }

            if (Jelly.session() == null) {
                Jelly.onCreateFromService(this);
            }

            if (Jelly.session().isOpen()) {
                Wiire.username = Jelly.session().getProfileID();
            }

            Jelly.v("Receiving fcm " + newExtras.get("message") + " " + newExtras.get("profileId") + " " + newExtras.get("messageType"));

            // Any non-empty noprofile value counts, whatever its content.
            boolean noProfile = newExtras.get("noprofile") != null && !"".equals(newExtras.get("noprofile"));
            //notifications that don't have profileID should always run
            if (noProfile) {
                // Each type 0 receiver runs; a missing message skips it and bad JSON is printed
                // and skipped.
                for (GcmReceiver receiver : receivers) {
                    if (receiver.getType().equals("0")) {
                        try {
                            String payload = (String) newExtras.get("message");
                            if (payload != null) {
                                JSONObject json = new JSONObject(payload);
                                receiver.onReceive(this, json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            //rest should check for the profile id for the current session
            if (Jelly.session().isOpen() && Jelly.session().getProfileID() != null && Jelly.session().getProfileID().equals(newExtras.get("profileId"))) {
                for (GcmReceiver receiver : receivers) {
                    // messageType is compared as a string: 2 reaches the forum receiver and 3 the
                    // email receiver. A noprofile message that also passes this check runs here as
                    // well.
                    if (receiver.getType().equals(newExtras.get("messageType"))) {
                        try {
                            String payload = (String) newExtras.get("message");
                            if (payload != null) {
                                receiver.onReceive(this, new JSONObject(payload));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Feed pushes go to hurly's receiver, which checks "userId" against the feed session and
            // the user's notification settings; messages for everyone are the general receiver's.
            // A receiver runs on the main thread, where it updates the notifications badge.
            if (!noProfile) {
                // getData gives a String-to-String map, so the raw map is cast back for hurly's
                // receiver.
                final Map<String, String> data = (Map<String, String>) newExtras;
                // Posted rather than called, because onMessageReceived runs on a background
                // thread.
                Wiire.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new GCMBroadcastReceiver().onReceive(JellyFirebaseMessagingService.this, data);
                    }
                });
            }
        }

        lastReceivedExtras = newExtras;
    }

    /**
     * Equal when both maps have the same size and each key of bundle1 maps to an equal value in
     * bundle2. A key missing from bundle2 reads as null there, so it differs unless bundle1's
     * value is null too. Example: {messageType=2, message=x} twice is equal; changing message to y
     * is not.
     */
    public static boolean areBundlesEqual(Map bundle1, Map bundle2) {
        if (bundle1.size() != bundle2.size()) return false;

        for (Object key : bundle1.keySet()) {
            Object value1 = bundle1.get(key);
            Object value2 = bundle2.get(key);
            if (value1 instanceof Bundle && value2 instanceof Bundle &&
                    !areBundlesEqual((Map) value1, (Map) value2)) {
                return false;
            }

            if (value1 == null && value2 != null ||
                    value1 != null && value2 == null) {
                return false;
            }

            if (value1 != null && !value1.equals(value2))
                return false;
        }

        return true;
    }

}
