/*
 * Posts campaign install data to the analytics server as JSON and keeps its state in the
 * "campaign_tracking" preferences. Three values live there: the latest data string, a
 * has_sent_data flag and the installation id that the server returns. A failed post clears the
 * flag, so trySendStoredCampaignDataIfNeeded can retry later with the stored data. A separate
 * analytic_sent flag makes sure the campaign launch event is tracked only once.
 */
package com.obroria.campaigntracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.analytics.AnalyticsTracker;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.util.CountryUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CampaignTrackingSender {

    private Context context;
    private String url;

    public CampaignTrackingSender(Context context) {
        this.context = context;
        // The endpoint is fixed when the sender is built, from the analytics base URL that
        // RequestSender gives at that moment.
        url = RequestSender.getAnalyticsBaseUrl() + "/installation";
    }

    public void trySendCampaignDataIfNeeded(final String data) {
        Jelly.v("[CampaignTrackingSender] sending campaign data >" + data + "<");

        final SharedPreferences preferences = getPreferences();
        // The data is stored before the sent check, so the newest string is kept even when nothing
        // is posted.
        preferences.edit().putString("data", data).apply();

        boolean hasSentData = preferences.getBoolean("has_sent_data", false);
        if (!hasSentData) {

            // The flag is set before the background task starts, so a second call made while a
            // post is in flight does not start another post.
            preferences.edit().putBoolean("has_sent_data", true).apply();

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        HttpPost httpPost = new HttpPost(url);
                        JSONObject params = new JSONObject();
                        params.put("data", data);
                        // The install id is empty until a first successful response has been
                        // saved.
                        params.put("installationId", getInstallId());
                        params.put("countryCode", CountryUtil.getUserCountry(context));

                        StringEntity se = new StringEntity(params.toString(), HTTP.UTF_8);
                        se.setContentType("application/json");
                        httpPost.setEntity(se);

                        HttpClient httpClient = new RequestSender().httpClient();
                        HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);
                        int statusCode = response.getStatusLine().getStatusCode();
                        Jelly.v("[CampaignTrackingSender] response " + statusCode);
                        // Integer division keeps only the status class: 204/100 = 2 is accepted,
                        // while 404/100 = 4 throws and so reaches the flag reset below.
                        if (statusCode / 100 != 2) {
                            throw new Exception("query failed");
                        }
                        HttpEntity entity = response.getEntity();
                        String stringResponde = EntityUtils.toString(entity);
                        // The whole response body is saved as the installation id.
                        saveInstallId(stringResponde);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the flag lets a later call post the stored data again.
                        preferences.edit().putBoolean("has_sent_data", false).apply();
                    }
                    return null;
                }

            }.execute();
        }
    }

    public void trySendStoredCampaignDataIfNeeded() {

        String campaignData = getCampaignData();
        // Only data stored by an earlier call is re-sent, and it is actually posted only if
        // has_sent_data is false.
        if (!campaignData.isEmpty()) {
            trySendCampaignDataIfNeeded(campaignData);
        }
    }

    public void trySendStoredCampaignDataAnalytic(AnalyticsTracker analyticsTracker) {
        String data = getCampaignData();
        SharedPreferences preferences = getPreferences();
        boolean isAlreadySent = preferences.getBoolean("analytic_sent", false);
        // The launch event is tracked once; after that analytic_sent stays true even if the
        // campaign data changes.
        if (!data.isEmpty() && !isAlreadySent) {
            analyticsTracker.trackEvent("campaign", "launch", data, 0, null);
            preferences.edit().putBoolean("analytic_sent", true).apply();
        }
    }

    public String getCampaignData() {
        return getPreferences().getString("data", "");
    }

    public String getInstallId() {
        return getPreferences().getString("install_id", "");
    }

    public void saveInstallId(String installID) {
        getPreferences().edit().putString("install_id", installID).apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("campaign_tracking", Context.MODE_PRIVATE);
    }
}
