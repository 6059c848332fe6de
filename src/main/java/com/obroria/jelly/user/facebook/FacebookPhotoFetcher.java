/*
 * Fetches one Facebook photo's image list from the backend "facebookPhotos" service, merging
 * concurrent requests for the same user and photo. The first fetch for a userId_pictureId key
 * creates the listener list and starts an AsyncTask; later calls only add their listener. When the
 * task finishes, the photo is cached in FacebookPhotoCache and every waiting listener gets it, or
 * null on failure, after which the key is cleared so a new fetch can start.
 */
package com.obroria.jelly.user.facebook;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FacebookPhotoFetcher {
    /**
     * Keyed by userId + "_" + pictureId; a present key means a request is in flight.
     */
    private HashMap<String, ArrayList<Listener>> listenersMap = new HashMap<>();

    public synchronized void fetch(final String userId, final String pictureId, Listener listener) {
        if (!listenersMap.containsKey(userId + "_" + pictureId)) {
            Jelly.v("[FacebookPhotoFetcher] fetching facebook photo " + pictureId);

            listenersMap.put(userId + "_" + pictureId, new ArrayList<Listener>());

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        List<NameValuePair> nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("profileId", userId));
                        nameValuePairs.add(new BasicNameValuePair("photoId", pictureId));

                        // Runs off the main thread; any failure leaves responseString null.
                        HttpResponse response = new RequestSender().get("facebookPhotos", nameValuePairs);
                        responseString = EntityUtils.toString(response.getEntity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    Jelly.v("[FacebookPhotoFetcher] fetch done, received >" + responseString + "<");

                    FacebookPhoto photo = null;
                    // If the request or parsing fails, photo stays null and listeners are still
                    // told, with null.
                    try {
                        JSONObject object = new JSONObject(responseString);
                        photo = new FacebookPhoto(userId, pictureId, object.getJSONArray("images"));
                        FacebookPhotoCache.photoHashMap.put(photo.id, photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    respondToListeners(userId, pictureId, photo);
                }

                // Kept per task so parallel fetches don't overwrite each other's response
                String responseString;
            }.execute();
        }
        // Both this method and respondToListeners lock the fetcher, so the first caller's listener
        // is added before the response can be delivered.
        listenersMap.get(userId + "_" + pictureId).add(listener);
    }

    private synchronized void respondToListeners(String userId, String pictureId, FacebookPhoto photo) {
        try {
            for (Listener listener : listenersMap.get(userId + "_" + pictureId)) {
                listener.didFetch(photo);
            }
            // Removing the key after notifying lets the next fetch for this photo start a fresh
            // request.
            listenersMap.remove(userId + "_" + pictureId);
        } catch (Exception e) {
        }
    }

    public interface Listener {
        void didFetch(FacebookPhoto photo);
    }
}
