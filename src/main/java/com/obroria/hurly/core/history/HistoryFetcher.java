/*
 * Loads a user's notifications page by page from the "notifications" endpoint on a background
 * thread and keeps every page in one growing list. A fetch runs only when no request is running
 * and more pages remain. It sends the stored token, stores the next one, and hands the whole
 * accumulated list to the listener on the main thread. One instance serves one user id.
 */
package com.obroria.hurly.core.history;

import android.os.AsyncTask;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.util.request.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFetcher {

    /**
     * Sentinel token; when the server returns it, paging ends.
     */
    public static final long LAST_PAGE_TOKEN = 60L * 60L * 24L * 60L + 1L;

    private List<HistoryItem> items = new ArrayList<HistoryItem>();

    /**
     * -1 marks an unbound fetcher, so the first user id passed is accepted.
     */
    private long userId = -1L;

    private boolean hasMore = true;
    private long nextPageToken;

    private boolean isBusy;

    public interface Listener {
        public void didFetchActivity(long userId, List<HistoryItem> items);
    }

    public HistoryFetcher() {
    }

    public void fetch(final long userId, final Listener listener) {
        if (!isBusy && hasMore) {

            // A later call with a different id is refused with an error log, and its listener is
            // not called.
            if (this.userId > 0 && this.userId != userId) {
                Hurly.e("[HistoryFetcher] Can't use the same history fetcher for different user ids.");
                return;
            }

            this.userId = userId;

            isBusy = true;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        List<HistoryItem> newItems = new ArrayList<HistoryItem>();
                        JSONArray newItemsJSON = getNextActivityItemsJSON();
                        if (newItemsJSON != null) {
                            parseHistoryItems(newItems, newItemsJSON);
                        }
                        // On any exception the page adds nothing and paging ends, but the
                        // listener is still called.
                        HistoryFetcher.this.items.addAll(newItems);
                    } catch (Exception e) {
                        Hurly.e("[HistoryFetcher] Failed to fetch history page: " + e);
                        hasMore = false;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    isBusy = false;
                    // The listener gets the fetcher's own list, holding every page so far, not
                    // just the new page.
                    listener.didFetchActivity(userId, items);
                }
            }.execute();

        }
    }

    private void parseHistoryItems(List<HistoryItem> items, JSONArray newItemsJSON) {
        int length = newItemsJSON.length();
        for (int i = 0; i < length; i++) {
            try {
                // An entry that throws JSONException is logged and skipped; the rest of the page
                // is kept.
                items.add(HistoryItem.fromJSON(newItemsJSON.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private JSONArray getNextActivityItemsJSON() throws Exception {

        JSONObject params = new JSONObject();
        params.put("userId", userId);
        // The first request has token 0 and sends none. A response without a token also reads as
        // 0, so the next request again sends none.
        if (nextPageToken > 0) {
            params.put("nextPageToken", nextPageToken);
        }
        RequestSender sender = new RequestSender();
        StringBuilder url = new StringBuilder();
        url.append("notifications");
        HttpResponse response = sender.post(url.toString(), params);
        String result = EntityUtils.toString(response.getEntity());
        JSONObject resultJSON = new JSONObject(result);
        nextPageToken = resultJSON.optLong("nextPageToken");
        if (nextPageToken == LAST_PAGE_TOKEN) {
            hasMore = false;
        }
        Hurly.v("[HistoryFetcher] response: " + result);
        return resultJSON.getJSONArray("notifications");

    }

}
