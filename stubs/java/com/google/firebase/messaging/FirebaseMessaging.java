// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the topics this app instance
// is subscribed to (there is no FCM server to tell).
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<String>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        if (topics.add(topic)) Log.i("FirebaseMessaging", "subscribed to " + topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        if (topics.remove(topic)) Log.i("FirebaseMessaging", "unsubscribed from " + topic);
    }
}
