/*
 * Downloads a text file over HTTP on a background thread and keeps the latest accepted copy in the
 * given SharedPreferences, together with its Last-Modified time and the URL it came from. Each
 * update call reads those stored values and asks the server for its Last-Modified time. It
 * downloads the body only when that time is missing or differs, or when the URL changed. The
 * caller's Listener decides whether the downloaded text is stored. A rejected download leaves all
 * three stored values as they were, so the next call compares against the old time again.
 */
package com.obroria.hurly.core.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class RemoteTextFileUpdater {

    public static final String TAG = "RemoteTextFileUpdater";

    public static final String FILE_STRING_KEY = "file_string";
    public static final String LAST_MODIFIED_DATE_KEY = "last_modified_date";
    public static final String LAST_URL_KEY = "last_url";

    /**
     * Runs on the background thread; returning false discards the download without touching the
     * preferences.
     */
    public interface Listener {
        boolean validateFile(String fileString);
    }

    public RemoteTextFileUpdater() {
    }

    /**
     * Downloads the text file in the background and stores it in prefs if it has changed
     * and passes the listener's validation.
     */
    public void update(final String url, final SharedPreferences prefs, final Listener listener) {
        (new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Log.v(TAG, "Connecting to update text file. " + url);


                    // This is a static switch, so it turns off automatic redirects for every
                    // HttpURLConnection in the process, not just this one.
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url).openConnection()));
                    con.setUseCaches(false); // To avoid expired information !!!

                    long lastModifiedSaved = prefs.getLong(LAST_MODIFIED_DATE_KEY, 0);
                    // Reading the header opens the connection; a server that sends no
                    // Last-Modified header yields 0.
                    long lastModifiedRemote = con.getLastModified();
                    String lastUrl = prefs.getString(LAST_URL_KEY, "");

                    Log.v(TAG, "Comparing lastModifiedRemote " + new Date(lastModifiedRemote) + " with lastModifiedSaved " + new Date(lastModifiedSaved));
                    // Example: saved 1000, remote 1000 and the same URL skips the download, while
                    // a remote value of 0 or a new URL always downloads.
                    if (lastModifiedRemote == 0 || lastModifiedSaved != lastModifiedRemote || !lastUrl.equals(url)) {
                        Log.v(TAG, "[RemoteTextFileUpdater] Updating file.");

                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuilder sb = new StringBuilder("");
                        String line;
                        try {
                            // readLine drops line terminators, so the stored text is the lines
                            // joined with no separators.
                            while((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } finally {
                            try {
                                reader.close();
                            } finally {
                                con.disconnect();
                            }
                        }

                        Log.v(TAG, "Done reading remote text file.");
                        String fileString = sb.toString();

                        if (listener.validateFile(fileString)) {
                            Log.v(TAG, "Passed validation, saving.");

                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString(FILE_STRING_KEY, fileString);
                            edit.putLong(LAST_MODIFIED_DATE_KEY, lastModifiedRemote);
                            edit.putString(LAST_URL_KEY, url);
                            edit.apply();
                        }

                        Log.v(TAG, "Saved text file and lastModified date.");

                    }
                    else {
                        Log.v(TAG, "Using old text file.");
                        con.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).execute();

    }
}
