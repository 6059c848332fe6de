/*
 * Loads pages of notifications from the "notifications" endpoint and turns each JSON entry into a
 * NotificationItem with a partly filled Post. Each page is handed to a listener on the main
 * thread. A fetcher carries the paging state: nextPageToken is sent with each request and replaced
 * by the server's value, and hasMore becomes false once that token equals LAST_PAGE_TOKEN. isBusy
 * blocks overlapping calls, so a fetch made while one is running, or after the last page, is
 * silently dropped.
 */
package com.obroria.hurly.core.history;

import android.os.AsyncTask;

import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.util.request.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFetcher {
    public static final int ITEMS_PER_PAGE = 20;
    /**
     * hasMore ends after a response whose nextPageToken equals this value.
     */
    public static final long LAST_PAGE_TOKEN = 5184001L;
    protected boolean hasMore = true;
    protected ArrayList<NotificationItem> items;
    /**
     * Defaults to 0, which is still sent; only a negative token is left out of the request.
     */
    private long nextPageToken;
    private boolean isBusy;

    public NotificationsFetcher(long nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public NotificationsFetcher() {
    }

    /**
     * Called from onPostExecute with the page just parsed.
     */
    public interface Listener {
        public void ownedItemFetched(List<NotificationItem> feedItems);
    }

    public void fetch(final Listener listener) {
        if (isBusy || !hasMore) return;
        isBusy = true;
        new AsyncTask<Void, Void, Void>() {
            List<NotificationItem> responseFeed;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A fresh list is assigned before the request, so a failed request hands the
                    // listener an empty list rather than null.
                    items = new ArrayList<NotificationItem>();
                    JSONArray details = getNotificationsJSON();
                    populateNotificationsFromJSONArray(items, details);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // isBusy is cleared before the listener runs, so the listener may start the next
                // fetch itself.
                isBusy = false;
                // Compares against the token getNotificationsJSON just stored from the response.
                if (nextPageToken == LAST_PAGE_TOKEN) {
                    hasMore = false;
                }
                listener.ownedItemFetched(items);
            }
        }.execute();
    }

    public void populateNotificationsFromJSONArray(ArrayList<NotificationItem> items,
                                                   JSONArray details) {
        int len = details.length();
        for (int i = 0; i < len; ++i) {
            // A malformed entry is skipped, and the rest of the page is still parsed.
            try {
                populateNotificationsFromJSONObject(items, details.getJSONObject(i));
            } catch (Exception e) {
            }
        }
    }

    public static void populateNotificationsFromJSONObject(ArrayList<NotificationItem> items,
                                                           JSONObject tempObject) throws JSONException {
        // threadId, type, voteCount and commentCount are required, and getX throws JSONException
        // without them. The opt fields fall back to empty strings or zero.
        long postId = tempObject.getLong("threadId");
        Post post = new Post();
        post.setId(postId);
        post.setTitle(tempObject.optString("threadTitle"));
        post.setImageUrl(tempObject.optString("threadPhoto"));
        post.setImageWidth(tempObject.optInt("threadPhotoWidth"));
        post.setImageHeight(tempObject.optInt("threadPhotoHeight"));
        post.setCaptionTop(tempObject.optString("threadCaptionTop"));
        post.setCaptionBottom(tempObject.optString("threadCaptionBottom"));
        post.setContent(tempObject.optString("threadContent"));

        post.setAuthorId(tempObject.optLong("userId"));
        post.setAuthorName(tempObject.optString("userName"));

        // A missing status defaults to STATUS_NEW, so the item counts as pending.
        NotificationItem notificationItem = new NotificationItem(
                tempObject.optLong("notificationId"),
                tempObject.getString("type"),
                post,
                tempObject.getInt("voteCount"),
                tempObject.getInt("commentCount"),
                tempObject.optInt("status", NotificationItem.STATUS_NEW)
        );
        // Post and comment entries with zero new votes and zero new comments are dropped; hot and
        // trending entries are kept whatever their counts.
        if (notificationItem.getNewComments() > 0
                || notificationItem.getNewVotes() > 0
                || notificationItem.getType().equals(NotificationItem.TYPE_HOT)
                || notificationItem.getType().equals(NotificationItem.TYPE_TRENDING)) {
            items.add(notificationItem);
        }
    }

    private JSONArray getNotificationsJSON() throws Exception {
        JSONObject params = new JSONObject();
        if (nextPageToken >= 0) {
            params.put("nextPageToken", nextPageToken);
        }

        RequestSender requestSender = new RequestSender();
        HttpResponse httpResponse = requestSender.post("notifications", params);
        String responseString = EntityUtils.toString(httpResponse.getEntity());

        JSONObject json = new JSONObject(responseString);

        // Runs on the background thread; a missing token becomes 0.
        nextPageToken = json.optLong("nextPageToken");

        // Throws when the array is absent, which fetch turns into an empty page.
        return json.getJSONArray("notifications");
    }

    public long getNextPageToken() {
        return nextPageToken;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
