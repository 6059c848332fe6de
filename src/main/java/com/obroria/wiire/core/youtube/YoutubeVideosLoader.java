/*
 * Fetches one page of YouTube search results on a background thread and adds each hit's channel
 * title, duration and view count. loadInBackground first calls the search endpoint, which also
 * records the next page token. It then sends the ids from those items to the channels and videos
 * endpoints, and merges all three JSON arrays into YoutubeVideo objects inside a
 * YoutubeVideosPage. The page token and query text come from the Delegate, which must be set
 * before a load starts.
 */
package com.obroria.wiire.core.youtube;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.wiire.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideosLoader extends AsyncTaskLoader<YoutubeVideosPage> {

    /**
     * Fixed pixel size attached to every high thumbnail URL, since the search fields filter asks
     * only for the URL and not the thumbnail's own size.
     */
    public static final int THUMBNAIL_HIGH_WIDTH = 480;
    public static final int THUMBNAIL_HIGH_HEIGHT = 360;

    /**
     * getSearchList calls this directly, so setDelegate must run before the first load.
     */
    private Delegate delegate;

    /**
     * Set as a side effect of the search request; if that request fails before parsing, the
     * previous load's value is kept and goes into the new page.
     */
    private String nextPageToken;
    /**
     * Holds the last loaded page; once it is non-null, onStartLoading stops starting loads by
     * itself.
     */
    private YoutubeVideosPage data;

    public YoutubeVideosLoader(Context context) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Only the first start loads automatically; another page needs an explicit forceLoad.
        if (data == null) {
            forceLoad();
        }
    }

    @Override
    public YoutubeVideosPage loadInBackground() {
        JSONArray searchList = getSearchList();
        JSONArray channelsList = null, videosList = null;
        // If the search fails, the two follow-up requests are skipped and the page gets an empty
        // video list.
        if (searchList != null) {
            // If building either id list throws, the remaining enrichment is skipped, and videos
            // are still built from the search items alone.
            try {
                channelsList = getChannelsList(searchList);
                videosList = getVideosList(searchList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The page is cached in data before being returned, which is what onStartLoading checks.
        data = new YoutubeVideosPage(youtubeVideos(searchList, channelsList, videosList), nextPageToken);

        return data;
    }

    private JSONArray getList(String url, List<NameValuePair> params) {
        return getList(url, params, false);
    }

    /**
     * Appends the params as a UTF-8 form-encoded query string, so part=snippet and type=video give
     * url?part=snippet&type=video. It runs the GET through the Firebase performance wrapper and
     * returns the response's items array. It returns null on an IO or JSON error, or when the
     * response has no body.
     */
    private JSONArray getList(String url, List<NameValuePair> params, boolean readNextPageToken) {
        JSONArray list = null;
        StringBuilder urlString = new StringBuilder(url);
        String paramString = URLEncodedUtils.format(params, "utf-8");

        urlString.append("?");
        urlString.append(paramString);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlString.toString());

        try {
            HttpResponse httpResponse = FirebasePerfHttpClient.execute(client, get);
            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                String jsonString = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(jsonString);

                if (readNextPageToken) {
                    // With a null default, a response without a token (the last page) stores null.
                    nextPageToken = jsonObject.optString("nextPageToken", null);
                }

                // A missing items key throws here and is caught below, so the result is null even
                // though the token may already be updated.
                list = jsonObject.getJSONArray("items");
            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            // Runs on both success and failure, so the client made for this single request is
            // always shut down.
            client.getConnectionManager().shutdown();
        }

        return list;
    }

    private JSONArray getSearchList() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("part", "snippet"));
        params.add(new BasicNameValuePair("maxResults", "10"));
        // This filter returns only the keys that youtubeVideos reads, plus the token; reading a
        // new field there needs a matching entry here.
        params.add(new BasicNameValuePair("fields", "nextPageToken,items(id/videoId," +
                "snippet/title,snippet/channelId,snippet/thumbnails/medium/url,snippet/thumbnails/high/url)"));
        params.add(new BasicNameValuePair("type", "video"));
        params.add(new BasicNameValuePair("key", getContext().getString(R.string.w_youtube_api_key)));

        // A null token asks for the first page, and a null query leaves out the q parameter.
        String pageToken = delegate.getPageToken();
        if (pageToken != null) {
            params.add(new BasicNameValuePair("pageToken", pageToken));
        }

        String queryString = delegate.getQueryString();
        if (queryString != null) {
            params.add(new BasicNameValuePair("q", queryString));
        }

        return getList("https://www.googleapis.com/youtube/v3/search", params, true);
    }

    private JSONArray getChannelsList(JSONArray searchList) throws JSONException {
        String resourceIds = "";
        // Joins the channel ids with a comma and space: ids A and B give "A, B, ". Repeats are
        // kept when several videos share a channel.
        for (int i=0; i<searchList.length(); i++) {
            resourceIds += searchList.getJSONObject(i).getJSONObject("snippet").getString("channelId") + ", ";
        }

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("part", "snippet"));
        // Asks for as many channels as there are search items.
        params.add(new BasicNameValuePair("maxResults", "" + searchList.length()));
        params.add(new BasicNameValuePair("fields", "items(id,snippet/title)"));
        params.add(new BasicNameValuePair("id", resourceIds));
        params.add(new BasicNameValuePair("key", getContext().getString(R.string.w_youtube_api_key)));

        return getList("https://www.googleapis.com/youtube/v3/channels", params);
    }

    private JSONArray getVideosList(JSONArray searchList) throws JSONException {
        String videoIds = "";
        // Same joining as for channels, taking the videoId from each item's id object.
        for (int i=0; i<searchList.length(); i++) {
            videoIds += searchList.getJSONObject(i).getJSONObject("id").getString("videoId") + ", ";
        }

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("part", "snippet, statistics, contentDetails"));
        params.add(new BasicNameValuePair("maxResults", "" + searchList.length()));
        // Three parts are requested, but the filter keeps only view count and duration.
        params.add(new BasicNameValuePair("fields", "items(statistics/viewCount,contentDetails/duration)"));
        params.add(new BasicNameValuePair("id", videoIds));
        params.add(new BasicNameValuePair("key", getContext().getString(R.string.w_youtube_api_key)));

        return getList("https://www.googleapis.com/youtube/v3/videos", params);
    }

    private List<YoutubeVideo> youtubeVideos(JSONArray searchList, JSONArray channelsList,
                                             JSONArray videosList) {
        List<YoutubeVideo> videos = new ArrayList<>();
        if (searchList != null) {
            // Builds one video per search item, in search order; an item missing a required key is
            // dropped by the catch and the loop goes on.
            for (int i=0; i<searchList.length(); i++) {
                try {
                    JSONObject videoObject = searchList.getJSONObject(i);

                    YoutubeVideo video = new YoutubeVideo(
                            videoObject.getJSONObject("id").getString("videoId"),
                            videoObject.getJSONObject("snippet").getString("title"),
                            videoObject.getJSONObject("snippet").getString("channelId"),
                            videoObject.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url"),
                            videoObject.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url"),
                            THUMBNAIL_HIGH_WIDTH, THUMBNAIL_HIGH_HEIGHT
                    );

                    // Channel entries are matched to search items by channel id. Video entries are
                    // matched by position; if that list is shorter, the later videos get no stats.
                    if (channelsList != null) {
                        String channelId = videoObject.getJSONObject("snippet").getString("channelId");
                        // Linear scan for each video; the first entry with a matching id supplies
                        // the title.
                        for (int j=0; j<channelsList.length(); j++) {
                            JSONObject channelJson = channelsList.getJSONObject(j);
                            if (channelId.equals(channelJson.optString("id"))) {
                                video.setChannelTitle(channelJson.getJSONObject("snippet").getString("title"));
                                break;
                            }
                        }
                    }

                    if (videosList != null) {
                        if (videosList.length() > i) {
                            // Index i is the position of the search item; a JSONException here
                            // drops the whole video, not just its stats.
                            JSONObject videoJson = videosList.getJSONObject(i);
                            video.setDuration(videoJson.getJSONObject("contentDetails").getString("duration"));
                            // getLong also accepts the count when the JSON holds it as a numeric
                            // string.
                            video.setViewCount(videoJson.getJSONObject("statistics").getLong("viewCount"));
                        }
                    }

                    videos.add(video);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return videos;
    }

    /**
     * The loader reads both values on the background thread during each search request, and either
     * may be null.
     */
    public interface Delegate {

        public String getPageToken();
        public String getQueryString();
    }
}
