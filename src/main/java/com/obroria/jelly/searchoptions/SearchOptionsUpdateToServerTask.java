/*
 * Uploads the current search options as JSON with a PUT to the preferences endpoint and tells an
 * optional listener whether the server answered with a 2xx code. The status code is the only state
 * carried from the background thread to onPostExecute.
 */
package com.obroria.jelly.searchoptions;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class SearchOptionsUpdateToServerTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        public void searchOptionsUpdateDone(boolean success);
    }

    private SearchOptions searchOptions;
    /**
     * Stays 0 if the request throws before the status line is read, and 0 / 100 is 0, so that case
     * reports failure.
     */
    private int responseCode;
    private Listener listener;

    public SearchOptionsUpdateToServerTask(SearchOptions searchOptions, Listener listener) {
        this.searchOptions = searchOptions;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Jelly.v("[SearchOptionsUpdateToServerTask] starting");

        try {
            Jelly.v("[SearchOptionsUpdateToServerTask] attempting to send search options json " + searchOptions.toJSON());

            RequestSender requestSender = new RequestSender();
            HttpResponse httpResponse = requestSender.put("preferences", searchOptions.toJSON());

            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                Jelly.v("[SearchOptionsUpdateToServerTask] response " + EntityUtils.toString(entity));
            }

            responseCode = httpResponse.getStatusLine().getStatusCode();
            Jelly.v("[SearchOptionsUpdateToServerTask] response code " + responseCode);

            // Holds the worker thread half a second after the response, which delays onPostExecute
            // and the listener by that much.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (listener != null) {
            // Integer division keeps the hundreds digit: 204 / 100 = 2 counts as success, 404 /
            // 100 = 4 does not.
            listener.searchOptionsUpdateDone(responseCode / 100 == 2); //2xx code
        }
    }
}
