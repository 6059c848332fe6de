package com.obroria.jelly.forum.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.forum.activity.items.NotificationItem;

import java.util.ArrayList;

/**
 * Consumer to consume thread notifications
 */
public class ForumNotificationsConsumer {

    /**
     * For each resource id, stores the counts the user has already seen, under keys
     * "<resId>_votes" and "<resId>_comments". For example, "c12" gives "c12_votes".
     */
    private SharedPreferences preferences;

    public ForumNotificationsConsumer(Context context) {
        preferences = context.getSharedPreferences("forum_owned_items", Context.MODE_PRIVATE);
    }

    /**
     * Records the counts as seen, removes matching notifications from the publisher, and notifies
     * its observers. apply() writes to disk later, but getConsumed* sees the new values at once.
     * The publisher and its observers are only touched on the main thread, because
     * ForumOwnedItemsFetcher consumes from its background thread.
     */
    public void consume(final String resId, int votes, int comments) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(resId+"_votes", votes);
        editor.putInt(resId+"_comments", comments);
        editor.apply();

        Jelly.handler.post(new Runnable() {
            @Override
            public void run() {
                // Consume from publisher
                ArrayList<NotificationItem> notificationItems = Jelly.forumNotificationsPublisher().getItems();
                // Walks backwards so each removal does not shift indices that are still to be visited.
                for (int i = notificationItems.size()-1; i >= 0; i--) {
                    if(resId.equals(notificationItems.get(i).getResId())) {
                        notificationItems.remove(i);
                    }
                }
                Jelly.forumNotificationsPublisher().update();
            }
        });
    }

    /**
     * 0 for an unseen resource, so all of its votes and comments count as new.
     */
    public int getConsumedVotes(String resId) {
        return preferences.getInt(resId+"_votes", 0);
    }

    public int getConsumedComments(String resId) {
        return preferences.getInt(resId+"_comments", 0);
    }
}
