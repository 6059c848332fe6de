/*
 * Keeps a JSON object tied to a URL, first loaded from a local copy and then refreshed from the
 * network. update parses the cached string in preferences under "file_string". If that fails, it
 * parses the asset named after the URL's last path segment. It then notifies the listener and
 * hands the URL to RemoteTextFileUpdater. The validateFile callback parses the downloaded text,
 * replaces json and notifies again. getJSON, the cached load and the network assignment all
 * synchronize on the instance.
 */
package com.obroria.hurly.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteJSONUpdater {
    /**
     * One hour in milliseconds: 1000*60*60 = 3,600,000.
     */
    private static final long UPDATE_PERIOD = 1000 * 60 * 60;

    public interface Listener {
        void didUpdateJSON(RemoteJSONUpdater updater);
    }

    /**
     * A non-static inner class, so each model keeps a reference to its updater.
     */
    public class UpdateModel {
        public Context context;
        public String url;
        public SharedPreferences preferences;
        public Listener listener;

        public UpdateModel(Context context, String url, SharedPreferences preferences, Listener listener) {
            this.context = context;
            this.url = url;
            this.preferences = preferences;
            this.listener = listener;
        }
    }

    private long lastUpdateTime = 0;
    private JSONObject json = new JSONObject();
    /**
     * Only the latest update call's model is kept. A network callback reads this field when it
     * runs, so a callback from an earlier call notifies the newest listener.
     */
    private UpdateModel currentUpdate;

    public void update(Context context, String url, SharedPreferences preferences) {
        update(context, url, preferences, null);
    }

    public void update(Context context, String url, SharedPreferences preferences, Listener listener) {
        currentUpdate = new UpdateModel(context,url,preferences,listener);
        // Set when the update starts, not when it succeeds, so hasUpdated turns true even if every
        // load fails.
        lastUpdateTime = System.currentTimeMillis();

        try {
            synchronized (this) {
                // The empty default does not parse as a JSON object, so on a first run the code
                // falls through to the bundled asset.
                json = new JSONObject(preferences.getString("file_string",""));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            try {
            // If the asset is also missing, getAPKString returns "" and this parse fails too. json
            // then keeps its previous value, which starts as an empty object.
            json = new JSONObject(getAPKString(context, url));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        // Called even when both loads failed, with whatever json holds at that point.
        if(listener != null)
            listener.didUpdateJSON(this);

        updateFromNetwork();
    }

    private void updateFromNetwork() {
        new RemoteTextFileUpdater().update(currentUpdate.url, currentUpdate.preferences, new RemoteTextFileUpdater.Listener() {
            @Override
            public boolean validateFile(String fileAsString) {
                // The returned boolean tells RemoteTextFileUpdater whether the text parsed as a
                // JSON object. The listener runs while this updater's lock is held.
                try {
                    synchronized (RemoteJSONUpdater.this) {
                        json = new JSONObject(fileAsString);
                        if (currentUpdate.listener != null)
                            currentUpdate.listener.didUpdateJSON(RemoteJSONUpdater.this);

                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
    }

    private String getAPKString(Context context, String url) {
        try {
            InputStream inputStream = context.getAssets().open(getNameFromUrl(url));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int c;
            // Copies one byte at a time. toString decodes the bytes with the platform default
            // charset.
            while ((c = inputStream.read()) != -1) {
                outputStream.write(c);
            }
            inputStream.close();

            return outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getNameFromUrl(String url) throws Exception {
        String[] tokens = url.split("/");
        // Example: "a/b/c.json" gives "c.json". split drops trailing empty strings, so a URL
        // ending in a slash gives the segment before that slash.
        return tokens[tokens.length - 1];
    }

    public synchronized JSONObject getJSON() {
        return json;
    }

    /**
     * True for one hour after the most recent update call started.
     */
    public boolean hasUpdated() {
        return System.currentTimeMillis() - lastUpdateTime < UPDATE_PERIOD;
    }
}
