/*
 * Sends the given ids as a JSON array under "facebookPictures" to the profile properties with a
 * PUT on a background thread, then passes the HTTP status to the listener on the UI thread. If
 * building or sending the request throws, the exception is swallowed and the listener receives 0.
 */
package com.obroria.jelly.photos.add.facebook;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateFacebookPicturesTask extends AsyncTask<Void, Void, Void> {
    private String[] ids;
    private Listener listener;
    /**
     * Written in doInBackground and read in onPostExecute, which runs afterwards. It stays 0 when
     * the request fails before a status is available.
     */
    private int responseCode;

    public UpdateFacebookPicturesTask(String[] ids, Listener listener) {
        this.ids = ids;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            JSONObject props = new JSONObject();
            props.put("facebookPictures", new JSONArray(Arrays.asList(ids)));
            Jelly.v("[UpdateFacebookPicturesTask] updating ids " + props);
            HttpResponse response = new RequestSender().put("profileProps", props);
            responseCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            // silent
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Jelly.v("[UpdateFacebookPicturesTask] responseCode " + responseCode);
        listener.updateFacebookPicturesDone(responseCode);
    }

    public static interface Listener {
        void updateFacebookPicturesDone(int responseCode);
    }
}
