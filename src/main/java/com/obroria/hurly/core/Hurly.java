/*
 * Holds app-wide objects in static fields: the session, a main-thread handler, the notifications
 * publisher and fetcher, the category tags provider, and optional hooks such as the activity state
 * tracker and analytics tracker. onCreate creates each of the first five only while its field is
 * null, so activities, services and receivers can all call it safely before touching the session.
 * The session's cleaner clears the notifications publisher and then hands off to any
 * sessionCleaner supplied by the app. The v, d and e helpers log under one tag, and only when
 * DEBUG is true.
 */
package com.obroria.hurly.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obroria.hurly.core.analytics.ActivityStateTracker;
import com.obroria.hurly.core.analytics.AnalyticsTracker;
import com.obroria.hurly.core.history.NotificationIntentBuilder;
import com.obroria.hurly.core.history.NotificationsFetcher;
import com.obroria.hurly.core.history.NotificationsPublisher;
import com.obroria.hurly.core.session.Session;
import com.obroria.hurly.core.tag.CategoryTagsProvider;
import com.obroria.hurly.core.user.login.GoToProfileHelper;
import com.obroria.hurly.core.user.login.LoginPromptHelper;
import com.obroria.hurly.core.util.PreferencesLayout;

import org.json.JSONObject;

public class Hurly {

    /**
     * A compile-time constant; while it is false, v, d and e log nothing.
     */
    public static final boolean DEBUG = false;
    public static final String TAG = "Hurly";

    public static Session session = null;
    /**
     * Optional app hook that runs after the built-in cleanup; it is read at clean time, so it can
     * be set after the session exists.
     */
    public static Session.Cleaner sessionCleaner = null;
    public static Handler handler = null;
    public static NotificationsPublisher notificationsPublisher;
    public static NotificationsFetcher notificationsFetcher;
    public static boolean hasFetchedNotifications = false;
    public static LoginPromptHelper loginPromptHelper;
    public static NotificationIntentBuilder notificationIntentBuilder = new NotificationIntentBuilder();
    public static CategoryTagsProvider categoryTagsProvider;
    public static GoToProfileHelper goToProfileHelper;
    public static ActivityStateTracker  activityStateTracker = null;
    public static PreferencesLayout preferences = new PreferencesLayout();
    public static JSONObject config = null;
    public static AnalyticsTracker analyticsTracker;

    public static void v(String message){
        if(DEBUG) Log.v(TAG, message);
    }

    public static void d(String message){
        if(DEBUG) Log.d(TAG, message);
    }

    public static void e(String message){
        if(DEBUG) Log.e(TAG, message);
    }

    /**
     * Creates the handler on first use, bound to the main looper so posted work runs on the UI
     * thread whichever thread calls this.
     */
    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    // Children of this Activity, Service or Application, should call this method before doing important stuff
    // like accessing the session
    public static void onCreate(Context context, Bundle savedInstanceState) {
        // Same lazy main-looper handler as getHandler, so later callers of getHandler reuse it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (session == null) {
            // The cleaner reads the static notificationsPublisher when it runs, not when it is
            // created.
            session = new Session(context, new Session.Cleaner() {
                @Override
                public void cleanSession(Context context) {
                    // Clean needed related stuff
                    notificationsPublisher.clean();
                    // Call previous session cleaner
                    if (sessionCleaner != null) {
                        sessionCleaner.cleanSession(context);
                    }
                }
            });
        }
        if (notificationsPublisher == null) {
            notificationsPublisher = new NotificationsPublisher();
        }
        if (notificationsFetcher == null) {
            notificationsFetcher = new NotificationsFetcher();
        }
        if(categoryTagsProvider == null) {
            categoryTagsProvider = new CategoryTagsProvider(context);
        }
    }
}
