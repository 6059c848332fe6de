/*
 * Downloads a text file on an AsyncTask and stores it in the given preferences, together with its
 * Last-Modified time and URL, only after the listener accepts the text. When the saved time and
 * URL match the server's, nothing is read, so the listener is called only for fresh content.
 */
package com.obroria.util.remoteupdaters;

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

/**
 * Save to SharedPreferences a text file based on a remote server url using a HTTP/HTTPS connection.
 * Call update(...) to start to fetch the file.
 */
public class RemoteTextFileUpdater {
	public static final String TAG = "RemoteTextFileUpdater";
	public static final String FILE_STRING_KEY = "file_string", LAST_MODIFIED_DATE_KEY = "last_modified_date", LAST_URL_KEY = "last_url";

	public interface Listener {
		boolean validateFile(String fileString);
	}

	public void update(final String url, final SharedPreferences preferences, final Listener listener) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				HttpURLConnection c = null;
				try {
					Log.v(TAG, "Connecting to update text file. " + url);
					// This static setting turns off redirect following for every HttpURLConnection
					// created afterwards in the process.
					HttpURLConnection.setFollowRedirects(false);
					
					c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
					c.setUseCaches(false);

					long lastModifiedDateSaved = preferences.getLong(RemoteTextFileUpdater.LAST_MODIFIED_DATE_KEY, 0);
					// Returns 0 when the server sends no Last-Modified header, which forces a
					// download below.
					long lastModifiedRemote = c.getLastModified();
					String lastUrlSaved = preferences.getString(RemoteTextFileUpdater.LAST_URL_KEY, "");
					
					Log.v(TAG, "Comparing lastModifiedRemote " + new Date(lastModifiedRemote) + " with lastModifiedSaved " + new Date(lastModifiedDateSaved));
					// Saved 1000, remote 1000 and the same URL keep the old text. A remote value
					// of 0, a different time or a different URL all download again.
					if (lastModifiedRemote == 0 || lastModifiedDateSaved != lastModifiedRemote || !lastUrlSaved.equals(url)) {
						Log.v(TAG, "[RemoteTextFileUpdater] Updating file.");
						BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
						StringBuilder sb = new StringBuilder();
						String line = null;
						try {
							// readLine drops line terminators, so the stored text has its lines
							// joined with no newlines.
							while ((line = reader.readLine()) != null)
								sb.append(line);
						} finally {
							reader.close();
						}
						
						Log.v(TAG, "Done reading remote text file.");
						
						String fileString = sb.toString();
						if (listener.validateFile(fileString)) {
							Log.v(TAG, "Passed validation, saving.");
							
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(FILE_STRING_KEY, fileString);
							editor.putLong(LAST_MODIFIED_DATE_KEY, lastModifiedRemote);
							editor.putString(LAST_URL_KEY, url);
							editor.apply();
						}
						Log.v(TAG, "Saved text file and lastModified date.");
					} else {
						Log.v(TAG, "Using old text file.");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (c != null)
						c.disconnect();
				}
				return null;
			}
		}.execute();
	}
}
