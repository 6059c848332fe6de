/*
 * Loads the feed page by page from the "feed" request and collects the posts. fetch runs one
 * background request at a time, with a query built from the sort type and the page token of the
 * previous response. It turns the returned "threads" into posts. Then, on the main thread, it
 * appends them, updates hasMore and calls the listener. feed, hasMore and nextPageToken carry
 * state across calls, so each fetch continues where the last one stopped; setSortType does not
 * reset them.
 */
package com.obroria.hurly.core.feed;

import android.os.AsyncTask;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.post.Post;
import com.obroria.hurly.core.util.request.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the posts of the "feed" servlet in the given sort order, ten posts per page.
 */
public class FeedFetcher {

    public interface Listener {
        void didFetchFeed(FeedFetcher feedFetcher);
    }

    public static final int ITEMS_PER_PAGE = 10;

    /**
     * Token value that marks the last page: 60*60*24*60 + 1 = 5184001.
     */
    public static final long LAST_PAGE_TOKEN = 60L * 60L * 24L * 60L + 1L;

    protected List<Post> feed = new ArrayList<Post>();
    protected boolean hasMore = true;

    private int sortType;
    private long nextPageToken;
    private boolean isBusy;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public List<Post> getFeed() {
        return feed;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void fetch(final Listener listener) {
        // A call made while a request is running, or after paging ended, returns at once and never
        // calls its listener.
        if (!isBusy && hasMore) {
            isBusy = true;
            new AsyncTask<Void, Void, Void>() {
                // Filled in doInBackground and read in onPostExecute, which AsyncTask runs
                // afterwards on the main thread. It stays null if the request or the JSON parsing
                // failed.
                List<Post> responseFeed;
                int responseSize;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Hurly.v("[FeedFetcher] Fetching feed... " + nextPageToken);
                        HttpResponse response = new RequestSender().post("feed", makeQueryJSON());
                        Hurly.v("[FeedFetcher] Did fetch feed " + response.getStatusLine().getStatusCode());
                        JSONObject feedsJSON = new JSONObject(EntityUtils.toString(response.getEntity()));
                        // Counts every thread returned, before flagged or unparseable posts are
                        // dropped, so a full page of 10 still allows another page even if fewer
                        // posts were added.
                        responseSize = feedsJSON.getJSONArray("threads").length();
                        responseFeed = feedsFromJSON(feedsJSON);
                        // optLong gives 0 when the key is missing, and makeQueryJSON then sends no
                        // token.
                        nextPageToken = feedsJSON.optLong("nextPageToken");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    isBusy = false;
                    if (responseFeed != null) {
                        feed.addAll(responseFeed);
                        // Example: 10 threads with token 42 keep hasMore true; 7 threads, or the
                        // token 5184001, end paging.
                        hasMore = responseSize == ITEMS_PER_PAGE && nextPageToken != LAST_PAGE_TOKEN;
                    } else {
                        // A failed request ends paging. Nothing in this class sets hasMore back to
                        // true, so later fetch calls do nothing.
                        hasMore = false;
                    }
                    listener.didFetchFeed(FeedFetcher.this);
                }
            }.execute();
        }
    }

    protected JSONObject makeQueryJSON() throws JSONException {
        JSONObject query = new JSONObject();
        query.put("sort", sortType);
        // The first request has token 0, so it is sent without one.
        if (nextPageToken > 0) {
            query.put("nextPageToken", nextPageToken);
        }
        return query;
    }

    protected List<Post> feedsFromJSON(JSONObject json) throws JSONException {
        List<Post> posts = new ArrayList<Post>();
        JSONArray postArray = json.getJSONArray("threads");
        for (int i = 0; i < postArray.length(); i++) {
            try {
                // A post that fails to parse is skipped silently, and posts whose isFlaggedByMe is
                // true are left out.
                Post post = Post.fromJSON(postArray.getJSONObject(i));
                if (!post.isFlaggedByMe()) {
                    posts.add(post);
                }
            } catch (Exception e) {
            }
        }
        return posts;
    }
}
