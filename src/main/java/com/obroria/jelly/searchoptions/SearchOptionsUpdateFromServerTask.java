/*
 * Fetches the user's saved search preferences from the server on a background thread, then decides
 * on the UI thread which copy to keep. A 200 response is parsed into responseJSON, the only value
 * passed from doInBackground to onPostExecute; any other code or any exception leaves it null and
 * nothing changes. The server copy is loaded when it has at least one key and the online-status
 * interest flag is set. Otherwise, for a current user with a birth date, the local copy is loaded,
 * the interest flag is turned on and the result is uploaded with SearchOptionsUpdateToServerTask.
 */
package com.obroria.jelly.searchoptions;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SearchOptionsUpdateFromServerTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private SearchOptions searchOptions;

    /**
     * Written on the background thread and read in onPostExecute; null means no usable response
     * arrived.
     */
    private JSONObject responseJSON;

    public SearchOptionsUpdateFromServerTask(Context context, SearchOptions searchOptions) {
        this.context = context;
        this.searchOptions = searchOptions;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Jelly.v("[SearchOptionsUpdateFromServerTask] starting");

        try {
            RequestSender requestSender = new RequestSender();
            HttpResponse httpResponse = requestSender.get("preferences", null);

            String responseText = EntityUtils.toString(httpResponse.getEntity());
            int responseCode = httpResponse.getStatusLine().getStatusCode();

            Jelly.v("[SearchOptionsUpdateFromServerTask] result " + responseText + " response code " + responseCode);
            if (responseCode == 200) {
                responseJSON = new JSONObject(responseText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (responseJSON != null) {
            // An empty JSON object counts as having no options online.
            searchOptions.setHasSearchOptionsOnline(responseJSON.length() > 0);

            if (searchOptions.hasSearchOptionsOnline() && searchOptions.getOnlineStatus().isOnlineStatusInterest()) {
                searchOptions.loadJSON(responseJSON);
            } else {
                User current = User.getCurrentUser();

                if (current != null && current.getBirthDate() != null) {
                    searchOptions.loadLocal(context);

                    if (!searchOptions.getOnlineStatus().isOnlineStatusInterest()) {
                        searchOptions.getOnlineStatus().toggleOnlineStatusInterest();
                    }

                    // Passes a null listener, so the outcome of this upload is reported to no one.
                    new SearchOptionsUpdateToServerTask(searchOptions, null).execute();
                }
            }
        }
    }
}
