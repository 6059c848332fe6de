/*
 * Fetches the current topics from the server off the main thread and hands them to a listener on
 * the main thread. doInBackground sends the device location and country and keeps either the
 * topics or an error string. onPostExecute then passes both fields to the listener.
 */
package com.obroria.jelly.profile.edit;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.util.CountryUtil;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCurrentsTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void getCurrentsTaskDone(String[] items, String error);
    }

    private Context context;
    private Listener listener;

    private String error;
    private String[] currentItems;

    public GetCurrentsTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Every failure ends in the catch and is reported as the exception's toString: a non-200
        // status thrown below, a JSON parse error, or a NullPointerException if getLocation
        // returns null.
        try {
            JSONObject body = new JSONObject();

            Location loc = Jelly.locationKeeper().getLocation();
            body.put("lat", loc.getLatitude());
            body.put("lon", loc.getLongitude());
            body.put("countryCode", CountryUtil.getUserCountry(context));

            RequestSender sender = new RequestSender();
            HttpResponse response = sender.getWithBody("currentTopics", body);
            int status = response.getStatusLine().getStatusCode();
            if(status == 200) {
                String s = EntityUtils.toString(response.getEntity());
                JSONObject json = new JSONObject(s);
                JSONArray array = json.getJSONArray("currentTopics");

                currentItems = new String[array.length()];
                for(int i = 0; i < currentItems.length; i++) {
                    currentItems[i] = array.getString(i);

                    // Every item gets a leading #, e.g. travel becomes #travel while #food stays
                    // as it is.
                    if(!currentItems[i].startsWith("#")) {
                        currentItems[i] = "#" + currentItems[i];
                    }
                }
            }
            else {
                throw new Exception("Status code " + status);
            }
        } catch(Exception e) {
            error = e.toString();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // On success, error is null. On failure, error is set and items is null, unless the
        // failure came while the array was being filled.
        listener.getCurrentsTaskDone(currentItems, error);
    }
}
