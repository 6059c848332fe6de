/*
 * Resolves media resource ids to URLs and keeps each fetched URL in private shared preferences for
 * two days. fetchMediaURL answers from that cache when an unexpired, non-empty entry exists.
 * Otherwise it queries the server in the background, caches any URL it receives and then notifies
 * the listener. getMediaURL only builds a URL string and makes no request.
 */
package com.obroria.jelly.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.obroria.jelly.request.RequestSender;
import com.obroria.wiire.core.upload.MediaFetcher;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JellyMediaFetcher implements MediaFetcher{

    private SharedPreferences preferences;

    public JellyMediaFetcher(Context context) {
        preferences = context.getSharedPreferences("media_v2", Context.MODE_PRIVATE);
    }

    @Override
    public String getMediaURL(String thumb) {
        return RequestSender.getServletsBaseUrl() + "media" + "/" + thumb ;
    }

    @Override
    public void fetchMediaURL(final String mediaResource, final Listener listener) {
        String mediaURL = null;
        // A missing expiry reads as 0 and counts as a miss, as does an entry whose expiry time has
        // passed.
        long ts = preferences.getLong("exp_time_"+mediaResource, 0);
        if (ts != 0 && System.currentTimeMillis() < ts){
            mediaURL = preferences.getString(mediaResource,"");
        }
        if (mediaURL != null && !mediaURL.isEmpty()){
            // On a cache hit the listener is called synchronously, before fetchMediaURL returns.
            listener.mediaURLFetched(mediaURL);
        } else {
            new AsyncTask<Void,Void,Void>(){
                private String url;
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        HttpResponse response = new RequestSender().get("media/" + mediaResource, null);
                        // Integer division by 100 accepts any 2xx status, such as 200 or 204,
                        // while 304 gives 3 and is rejected.
                        if (response.getStatusLine().getStatusCode () / 100 == 2){
                            url = new JSONObject(EntityUtils.toString(response.getEntity())).getString("uri");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // This runs on the main thread. A failed request leaves url null, so nothing
                    // is cached and the listener still receives null.
                    if (url != null){
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString(mediaResource,url);
                        // The expiry is now plus 2 × 86,400,000 ms, which is 172,800,000 ms.
                        edit.putLong("exp_time_" + mediaResource,System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 2);
                        edit.apply();
                    }
                    listener.mediaURLFetched(url);
                }
            }.execute();
        }
    }
}
