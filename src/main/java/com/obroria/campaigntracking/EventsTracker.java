/*
 * Sends named analytics events to the "/event" path of the analytics base URL, which the
 * constructor fixes once. Each trackEvent call starts its own AsyncTask. The task builds a JSON
 * body from the name, the data and the install id from CampaignTrackingSender, posts it and logs
 * the status code. The caller gets no result or callback, and any exception in the task is only
 * printed.
 */
package com.obroria.campaigntracking;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Posts an event to the analytics base URL, fire and forget.
 */
public class EventsTracker {

    private Context context;
    private String url;

    public EventsTracker(Context context) {
        this.context = context;
        url = RequestSender.getAnalyticsBaseUrl() + "/event";
    }

    public void trackEvent(String name) {
        // Sends data as null. JSONObject.put with a null value stores nothing under the key, so
        // the body then has no "data" field.
        trackEvent(name, null);
    }

    public void trackEvent(final String name, final String data) {
        Jelly.v("[EventsTracker] sending event " + name + " >" + data + "<");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpPost httpPost = new HttpPost(url);
                    JSONObject params = new JSONObject();
                    params.put("name", name);
                    params.put("data", data);
                    params.put("installationId", new CampaignTrackingSender(context).getInstallId());

                    StringEntity se = new StringEntity(params.toString(), HTTP.UTF_8);
                    se.setContentType("application/json");
                    httpPost.setEntity(se);

                    // Each event gets its own RequestSender client. Only the status code of the
                    // response is used; the body is never read.
                    HttpResponse response = new RequestSender().httpClient().execute(httpPost);
                    Jelly.v("[EventsTracker] response " + response.getStatusLine().getStatusCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }
}
