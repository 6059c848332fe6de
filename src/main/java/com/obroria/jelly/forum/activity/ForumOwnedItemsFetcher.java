/*
 * Builds notifications for the current user's own threads and comments. In the background it posts
 * to the notifications service and compares each entry's vote and comment counts with the counts
 * the consumer has recorded as seen. It creates a NotificationItem for each entry whose counts
 * exceed them, then fills in author names. The listener receives the list, possibly partial,
 * together with any exception, on the main thread.
 */
package com.obroria.jelly.forum.activity;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.forum.ForumDateUtils;
import com.obroria.jelly.forum.ForumRequestSender;
import com.obroria.jelly.forum.ForumThread;
import com.obroria.jelly.forum.UserPropertiesHelper;
import com.obroria.jelly.forum.activity.items.NotificationItem;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetcher to populate forum notifications from owned items
 */
public class ForumOwnedItemsFetcher {

    public static final String TYPE_THREAD = "thread";
    public static final String TYPE_COMMENT = "comment";

    public void fetch(final ForumNotificationsConsumer consumer, final AsyncTaskResult.Listener<ArrayList<NotificationItem>> listener) {
        new AsyncTask<Void, Void, Void>(){
            ArrayList<NotificationItem> items;
            Exception exception;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Set first inside the try, so the listener gets a list even when the request
                    // fails.
                    items = new ArrayList<>();

                    JSONArray jsonArray = getOwnedItemsJSON();
                    populateNotificationsFromOwnedItems(items, consumer, jsonArray);
                    fixUserProperties(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                listener.asyncTaskDone(new AsyncTaskResult<>(items, exception));
            }
        }.execute();
    }

    public void populateNotificationsFromOwnedItems(ArrayList<NotificationItem> items, ForumNotificationsConsumer consumer, JSONArray jsonArray) {
        // An entry that lacks a required field or fails in any other way is dropped silently, and
        // the rest are still processed.
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                populateNotificationsFromOwnedItem(items, consumer, json);
            } catch (Exception e) { }
        }
    }

    public void populateNotificationsFromOwnedItem(ArrayList<NotificationItem> items, ForumNotificationsConsumer consumer, JSONObject json) throws JSONException {
        // Threads and comments are told apart by a prefix on the same thread id: threadId 42 gives
        // resId 42 for a thread and c42 for a comment, and the consumer stores seen counts per
        // resId.
        String resId;
        if (json.getString("type").equals(TYPE_THREAD)) {
            resId = String.valueOf(json.getInt("threadId"));
        } else {
            resId = "c" + json.getInt("threadId");
        }

        // Counts never seen before read as 0, so every vote and comment on a new item counts as
        // new.
        int consumedComments = consumer.getConsumedComments(resId);
        int consumedVotes = consumer.getConsumedVotes(resId);
        int actualComments = json.getInt("commentCount");
        int actualVotes = json.getInt("voteCount");

        // If the server count dropped below the seen count, the stored value is lowered so that
        // later increases are noticed. For example, with 5 votes seen and 3 actual, 3 is stored,
        // and a later count of 4 yields one new vote. consume also clears this resId from the
        // publisher. The surplus below is counted from the lowered values.
        if (actualVotes < consumedVotes || actualComments < consumedComments) {
            consumedVotes = actualVotes < consumedVotes ? actualVotes : consumedVotes;
            consumedComments = actualComments < consumedComments ? actualComments : consumedComments;
            consumer.consume(resId, consumedVotes, consumedComments);
        }

        // Example: 7 votes and 2 comments, with 4 votes and 2 comments seen, give an item with 3
        // votes and 0 comments. Equal counts produce no item.
        if (actualVotes > consumedVotes || actualComments > consumedComments) {
            NotificationItem notificationItem = new NotificationItem(
                    json.getString("type"),
                    actualVotes - consumedVotes,
                    actualComments - consumedComments);

            // threadContent and threadAuthor default to empty strings, while threadId and
            // threadTitle are required, and a missing one drops the entry.
            ForumThread thread = new ForumThread(
                    json.getInt("threadId"),
                    json.getString("threadTitle"),
                    json.optString("threadContent", ""),
                    json.optString("threadAuthor", ""));

            thread.setDate(ForumDateUtils.dateFromWS(json.optString("threadCreationDate")));

            notificationItem.setThread(thread);

            items.add(notificationItem);
        }
    }

    /**
     * Runs on the background thread and may fetch missing author names before the list is handed
     * over.
     */
    private void fixUserProperties(List<NotificationItem> notificationItems) {
        List<ForumThread> threads = new ArrayList<>();
        for (NotificationItem item : notificationItems) {
            threads.add(item.getThread());
        }

        new UserPropertiesHelper().fixAuthorNames(threads, true);
    }

    private JSONArray getOwnedItemsJSON() throws Exception {
        ForumRequestSender requestSender = new ForumRequestSender();
        // The post has no body. The reply body is read below and parsed whatever the status code.
        HttpResponse response = requestSender.post("notifications", null);
        String responseStr = EntityUtils.toString(response.getEntity());
        Jelly.v("[ForumOwnedItemsFetcher] response: " + responseStr);

        return new JSONArray(responseStr);
    }

}
