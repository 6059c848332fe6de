/*
 * Handles incoming push messages, delivered either as an Intent or as a key/value map, through two
 * onReceive variants with the same logic. When a message is addressed to the user of the open
 * session, its JSON is parsed into notification items. A system notification is shown for each
 * item the user's settings allow, then the items are merged at the top of the publisher's list and
 * the publisher is told to update. A separate noprofile payload skips the session checks and shows
 * one generic notification that opens the launcher activity with the payload's url.
 */
package com.obroria.hurly.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obroria.hurly.core.history.NotificationItem;
import com.obroria.hurly.core.history.NotificationsFetcher;
import com.obroria.hurly.core.history.NotificationsHelper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set by onReceive so that showNotificationForItem can build notifications and read strings;
     * it holds the context of the most recent call.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Creates the static session, publisher and fetcher if they are still null, since the
        // checks below read Hurly.session and Hurly.notificationsPublisher directly.
        Hurly.onCreate(context, null);

        // Only messages for the signed-in user pass: userId defaults to "-1" when absent and is
        // parsed and compared with the session's user id. A non-numeric userId throws
        // NumberFormatException here, outside the try below.
        if (intent.getExtras().containsKey("message") && Hurly.session.isOpen()
                && Long.valueOf(intent.getExtras().getString("userId", "-1")).longValue() == Hurly.session.getUserId()) {
            try {
                String text = intent.getStringExtra("message");
                JSONObject json = new JSONObject(text);

                // listA is whatever getItems returns and is edited in place by the merge below;
                // listB holds only the items parsed from this message.
                ArrayList<NotificationItem> listA = Hurly.notificationsPublisher.getItems();
                ArrayList<NotificationItem> listB = new ArrayList<>();
                NotificationsFetcher.populateNotificationsFromJSONObject(listB, json);

                for (NotificationItem item : listB) {
                    boolean willNotify = false;

                    // Thread items notify for new votes only when upvote-on-post is on, and for
                    // new comments only when there are no new votes and comment-on-post is on.
                    // Votes take precedence: an item with 3 new votes and 2 new comments shows
                    // nothing if the upvote setting is off, even with the comment setting on.
                    if (item.getType().equals("thread")) {
                        if (item.getNewVotes() > 0) {
                            if (Hurly.session.getSettings().isUpvoteOnYourPost()) {
                                willNotify = true;
                            }
                        } else if (item.getNewComments() > 0
                                && Hurly.session.getSettings().isCommentOnYourPost()) {
                            willNotify = true;
                        }
                    }

                    // Comment items use the same precedence with the upvote-on-comment and reply
                    // settings.
                    if (item.getType().equals("comment")) {
                        if (item.getNewVotes() > 0) {
                            if (Hurly.session.getSettings().isUpvoteOnYourComment()) {
                                willNotify = true;
                            }
                        } else if (item.getNewComments() > 0
                                && Hurly.session.getSettings().isReplyYourComment()) {
                            willNotify = true;
                        }
                    }

                    // Trending and hot items notify regardless of settings; any type not matched
                    // here shows nothing but is still merged into the list.
                    if (item.getType().equals("trending")) {
                        willNotify = true;
                    }

                    if (item.getType().equals("hot")) {
                        willNotify = true;
                    }

                    if (willNotify) {
                        showNotificationForItem(item);
                    }
                }

                // The merge happens after the notifications, so the publisher's update sees the
                // new items first.
                updateListWithNewElements(listA, listB);

                Hurly.notificationsPublisher.update();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Checked independently of the block above, so one message can take both paths; this path
        // needs no open session or matching user.
        if (intent.getExtras().containsKey("noprofile")) {
            try {
                JSONObject json = new JSONObject(intent.getStringExtra("message"));
                NotificationsHelper notificationsHelper = new NotificationsHelper(context);
                // The tap opens the launcher activity resolved from the package manager, with the
                // url extra set to an empty string when the payload has no url.
                Class<?> launcherActivity = json.isNull("url") ? GetLauncherActivity(context) : GetLauncherActivity(context);
                Intent pIntent =  new Intent(context, launcherActivity);
                pIntent.putExtra("url", json.optString("url"));
                // With FLAG_UPDATE_CURRENT and a fixed request code, a later generic notification
                // replaces the extras of the earlier pending intent.
                PendingIntent intentResponse = PendingIntent.getActivity(context, 6813, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Payloads without a notification key take the text from "text", all others from
                // "body"; getString throws if that key is missing, and the catch below swallows
                // it.
                if (json.isNull("notification")) {
                    // Every generic message is shown with the same notification id 1.
                    notificationsHelper.showNotification(1, json.optString("title", "Jelly"), json.getString("text"), json.optString("ticker", ""), intentResponse, "");
                } else {
                    notificationsHelper.showNotification(1, json.optString("title", "Jelly"), json.getString("body"), json.optString("ticker", ""), intentResponse, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Map-based twin of the Intent handler with the same filtering, merging and
     * generic-notification steps, so a change to one should be made in the other too.
     */
    public void onReceive(Context context, Map<String, String> data) {
        this.context = context;
        Hurly.onCreate(context, null);

        // A missing userId leaves -1, which is compared with the session id just as in the Intent
        // path; a non-numeric value throws before any try.
        long userId = -1;
        if (data.containsKey("userId")) {
            userId = Long.valueOf(data.get("userId"));
        }
        if (data.containsKey("message") && Hurly.session.isOpen() && userId == Hurly.session.getUserId()) {
            try {
                String text = data.get("message");
                JSONObject json = new JSONObject(text);
                ArrayList<NotificationItem> listA = Hurly.notificationsPublisher.getItems();
                ArrayList<NotificationItem> listB = new ArrayList<>();
                NotificationsFetcher.populateNotificationsFromJSONObject(listB, json);
                for (NotificationItem item : listB) {
                    boolean willNotify = false;
                    if (item.getType().equals("thread")) {
                        if (item.getNewVotes() > 0) {
                            if (Hurly.session.getSettings().isUpvoteOnYourPost()) {
                                willNotify = true;
                            }
                        } else if (item.getNewComments() > 0
                                && Hurly.session.getSettings().isCommentOnYourPost()) {
                            willNotify = true;
                        }
                    }
                    if (item.getType().equals("comment")) {
                        if (item.getNewVotes() > 0) {
                            if (Hurly.session.getSettings().isUpvoteOnYourComment()) {
                                willNotify = true;
                            }
                        } else if (item.getNewComments() > 0
                                && Hurly.session.getSettings().isReplyYourComment()) {
                            willNotify = true;
                        }
                    }
                    if (item.getType().equals("trending")) {
                        willNotify = true;
                    }
                    if (item.getType().equals("hot")) {
                        willNotify = true;
                    }
                    if (willNotify) {
                        showNotificationForItem(item);
                    }
                }
                updateListWithNewElements(listA, listB);
                Hurly.notificationsPublisher.update();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (data.containsKey("noprofile")) {
            try {
                JSONObject json = new JSONObject(data.get("message"));
                NotificationsHelper notificationsHelper = new NotificationsHelper(context);
                Class<?> launcherActivity = json.isNull("url") ? GetLauncherActivity(context) : GetLauncherActivity(context);
                Intent pIntent =  new Intent(context, launcherActivity);
                pIntent.putExtra("url", json.optString("url"));
                PendingIntent intentResponse = PendingIntent.getActivity(context, 6813, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (json.isNull("notification")) {
                    notificationsHelper.showNotification(1, json.optString("title", "Jelly"), json.getString("text"), json.optString("ticker", ""), intentResponse, "");
                } else {
                    notificationsHelper.showNotification(1, json.optString("title", "Jelly"), json.getString("body"), json.optString("ticker", ""), intentResponse, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps one entry per resource id, with the newest data first. Walking listA backwards lets
     * remove(i) run without shifting indices not yet visited. Example: listA ids [5, 7, 9] and
     * listB ids [7, 3] become [5, 9] after removal, then [7, 3, 5, 9]. Duplicates within listB
     * itself are kept.
     */
    private void updateListWithNewElements(ArrayList<NotificationItem> listA,
                                           ArrayList<NotificationItem> listB) {
        // First remove the ones that give repeated resId
        for (int i = listA.size() - 1; i >= 0; i--) {
            NotificationItem itemA = listA.get(i);
            for (int j = 0; j < listB.size(); j++) {
                NotificationItem itemB = listB.get(j);
                if (itemA.getResId() == itemB.getResId()) {
                    listA.remove(i);
                    break;
                }
            }
        }

        // Add all listB elements at the top
        listA.addAll(0, listB);
    }

    private void showNotificationForItem(NotificationItem item) {
        NotificationsHelper notificationsHelper = new NotificationsHelper(context);
        // The same resId always maps to the same notification id, so a newer item for that
        // resource reuses its slot; for example, resId 15 gives id 2015. The cast keeps only the
        // low 32 bits of larger values.
        int notifyId = (int) (2000L + item.getResId());
        // Hot and trending items get their own title and ticker; all other types use the widget
        // title and ticker.
        String title = item.getType().equals("hot") ? context.getString(R.string.h_notification_hot_title) :
                item.getType().equals("trending") ? context.getString(R.string.h_notification_trending_title) :
                        context.getString(R.string.h_notification_widget_title);
        String text = item.getSpannableForListView(context).toString();
        String ticker = item.getType().equals("hot") ? context.getString(R.string.h_notification_hot_title) :
                item.getType().equals("trending") ? context.getString(R.string.h_notification_trending_title) :
                        context.getString(R.string.h_notification_widget_ticker);
        // The tap action comes from the shared static builder in Hurly.
        PendingIntent intent = Hurly.notificationIntentBuilder.getIntent(context, item);
        notificationsHelper.showNotification(notifyId, title, text, ticker, intent, item.getType());
    }

    // Activity Utils
    public static Class<?> GetLauncherActivity(Context context) {
        // Loads the class named by the package's launch intent, returning null when that class
        // cannot be loaded.
        String packageName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = intent.getComponent().getClassName();
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
