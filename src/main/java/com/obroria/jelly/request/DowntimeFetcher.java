/*
 * Fetches the downtime document from a URL held in a string resource and parses it with the device
 * language into DowntimeData. fetchDowntimeDataAsync runs the blocking fetch on an AsyncTask and
 * hands the data or the exception to the listener on the main thread. checkDowntimeAndAlert uses
 * the result to update the stored counter and timestamp and reports nothing back. Both paths rely
 * on fetchDowntimeData, which must stay off the main thread.
 */
package com.obroria.jelly.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.obroria.jelly.R;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class DowntimeFetcher {

    private AsyncTaskResult.Listener<DowntimeData> listener;
    private Context context;

    public DowntimeFetcher(Context c, AsyncTaskResult.Listener<DowntimeData> listener) {
        this.context = c;
        this.listener = listener;
    }

    public void fetchDowntimeDataAsync() {
        new AsyncTask<Void, Void, Void>() {

            Exception e;
            DowntimeData downtimeData;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    downtimeData = fetchDowntimeData();
                } catch (Exception e) {
                    // The catch parameter hides the field, so this.e is needed; on failure
                    // downtimeData stays null.
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread; the result holds either the parsed data or the
                // exception from the fetch.
                listener.asyncTaskDone(new AsyncTaskResult<>(downtimeData, e));
            }
        }.execute();
    }

    public void checkDowntimeAndAlert() {
        checkDowntimeAndAlert(null);
    }
    public void checkDowntimeAndAlert(final String url) {
        new AsyncTask<Void, Void, Void>() {

            DowntimeData downtimeData;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    downtimeData = fetchDowntimeData();
                } catch (Exception e) {
                    e.printStackTrace();
                    downtimeData = null;
                }
                // When the server reports downtime, the counter is zeroed and the timestamp
                // started if none is running; when it reports none, the counter is raised and
                // tracked, and the timestamp is started the same way. A failed fetch leaves
                // preferences untouched.
                if (downtimeData != null && downtimeData.isDowntime) {
                    DowntimeData.ResetDowntimeCounter(context);
                    DowntimeData.setLastDowntimeCounter(context, false);
                }else if (downtimeData != null && !downtimeData.isDowntime){
                    DowntimeData.AlertIncrementDowntimeCounter(context);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public DowntimeData fetchDowntimeData() throws Exception {
        String downtimeUrl = context.getString(R.string.downtime_url);
        String response = readUrl(downtimeUrl);
        JSONObject jsonResponse = new JSONObject(response);
        // The language is a code such as "de" taken from the default locale.
        return DowntimeData.fromJSON(getDeviceLanguage(), jsonResponse);
    }

    private String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String readUrl(String urlString) throws Exception {
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            reader = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(url)));
            StringBuilder buffer = new StringBuilder();
            int read;
            char[] chars = new char[1024];
            // Reads 1024-char chunks until read returns -1 at end of stream; the reader decodes
            // with the platform default charset.
            while ((read = reader.read(chars)) != -1)
                buffer.append(chars, 0, read);
            return buffer.toString();
        } finally {
            // reader is null when the URL or the stream could not be opened, so nothing is closed
            // then; closing the reader also closes the underlying stream.
            if (reader != null)
                reader.close();
        }
    }
}
