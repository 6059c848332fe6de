/*
 * Pages through one user's activity posts from the "activity" endpoint in the background and
 * appends them to the inherited feed list. Only one request runs at a time. Each request sends the
 * stored page token, stores the server's next token, and decides from the page size and that token
 * whether to keep paging. The listener is then called on the main thread. Posts flagged by the
 * current user are dropped before they reach the feed.
 */
package com.obroria.hurly.core.history;

import android.os.AsyncTask;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.feed.FeedFetcher;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.util.request.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorHistoryFeedFetcher extends FeedFetcher {

    public static final int ITEMS_PER_PAGE = 10;
    
    public static final int SORT_HOT = 1;
    public static final int SORT_TRENDING = 2;
    public static final int SORT_CHRONOLOGICAL = 3;
    
    /**
     * Sentinel compared against the token the server returns; receiving it ends paging.
     */
    public static final long LAST_PAGE_TOKEN = 60L * 60L * 24L * 60L + 1L;

    private Long userId;
    private long nextPageToken;
    private boolean isBusy;

    public AuthorHistoryFeedFetcher(Long userId) {
        this.userId = userId;
        setSortType(SORT_CHRONOLOGICAL);
    }

    @Override
    public void fetch(final Listener listener) {
        // Calls made while a request is running, or after paging has ended, do nothing and never
        // reach the listener.
        if (!isBusy && hasMore) {
            isBusy = true;
            new AsyncTask<Void, Void, Void>() {
                List<Post> responseFeed;
                int responseSize;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Hurly.v("[AuthorHistoryFeedFetcher] Fetching feed... " + nextPageToken);
                        
                        // Every request waits one second on the background thread before it is
                        // sent.
                        Thread.sleep(1000L);

                        RequestSender sender = new RequestSender();
                        JSONObject object = makeQueryJSON();
                        HttpResponse response = sender.post("activity", object);
                        Hurly.v("[AuthorHistoryFeedFetcher] Did fetch feed " + response.getStatusLine().getStatusCode());
                        String responseString = EntityUtils.toString(response.getEntity());
                        JSONObject feedsJSON = new JSONObject(responseString);
                        JSONArray postArray = feedsJSON.getJSONArray("activities");
                        // Counts the raw array before flagged or unparsable entries are removed,
                        // so filtering alone does not end paging.
                        responseSize = postArray.length();

                        responseFeed = feedsFromJSON(feedsJSON);
                        // optLong gives 0 when the key is missing, so the next request then sends
                        // 0.
                        nextPageToken = feedsJSON.optLong("nextPageToken");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    isBusy = false;
                    if (responseFeed != null) {
                        feed.addAll(responseFeed);
                        // For example, 10 activities with token 42 keep paging; 7 activities, or a
                        // token equal to LAST_PAGE_TOKEN, stop it.
                        hasMore = responseSize == ITEMS_PER_PAGE && nextPageToken != LAST_PAGE_TOKEN;
                    } else {
                        // A null feed means the request or parsing threw, so paging stops instead
                        // of retrying the same token.
                        hasMore = false;
                    }
                    listener.didFetchFeed(AuthorHistoryFeedFetcher.this);
                }
            }.execute();
        }
    }

    @Override
    protected JSONObject makeQueryJSON() throws JSONException {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        // A token of 0, including the first request's, is still sent; only negative values are
        // left out.
        if (nextPageToken >= 0) {
            query.put("nextPageToken", nextPageToken);
        }
        return query;
    }

    @Override
    protected List<Post> feedsFromJSON(JSONObject postJsonObject) throws JSONException {
        List<Post> posts = new ArrayList<Post>();
        JSONArray postArray = postJsonObject.getJSONArray("activities");
        int postLength = postArray.length();
        for (int i = 0; i < postLength; i++) {
            JSONObject currentPostJsonObject = postArray.getJSONObject(i);
            try {
                // Entries that fail to parse are skipped silently, and the rest of the page is
                // kept.
                Post post = Post.fromJSON(currentPostJsonObject);
                if (!post.isFlaggedByMe()) {
                    posts.add(post);
                }
            } catch (Exception e) {

            }
        }
        return posts;
    }
}
