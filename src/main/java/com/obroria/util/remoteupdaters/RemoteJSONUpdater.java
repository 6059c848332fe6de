/*
 * Keeps a JSONObject loaded synchronously from text saved in the given preferences, or from an
 * asset named after the URL's last path segment when nothing is saved or the saved text does not
 * parse. After that local load, it refreshes from the network in the background whenever the
 * versions manager lists a higher version for that file name. The listener in currentUpdate is
 * told after the local load and again after each downloaded copy parses. On its first update call
 * the instance subscribes to the shared versions manager, so later version changes trigger another
 * check; update must come first, because the check reads currentUpdate.
 */
package com.obroria.util.remoteupdaters;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an updated JSONObject based on a remote JSON URL.
 */
public class RemoteJSONUpdater implements Observer {
	public interface Listener {
		void didUpdateJSON(RemoteJSONUpdater updater);
	}
	
	private UpdateModel currentUpdate;
	private JSONObject json;
	private long lastUpdateTime;
	private static final long UPDATE_PERIOD = 1000*60*60; // one hour in milliseconds 
	/**
	 * Cleared after the first subscription, so the instance is added as an observer only once.
	 */
	private boolean subscribeToVersionsManager;
	
	public RemoteJSONUpdater(boolean subscribeToVersionsManager) {
		this.json = new JSONObject();
		this.lastUpdateTime = 0;
		this.subscribeToVersionsManager = subscribeToVersionsManager;
	}
	
	public RemoteJSONUpdater() {
		this(true);
	}
	
	public void update(Context context, String url, SharedPreferences preferences) {
		this.update(context, url, preferences, null);
	}

	public void update(Context context, String url, SharedPreferences preferences, Listener listener) {
		this.currentUpdate = new UpdateModel(context, url, preferences, listener);
		
		if(this.subscribeToVersionsManager) {
			RemoteJSONVersionsMananager.getInstance().addObserver(this);
			this.subscribeToVersionsManager = false;
		}
		
		// The time is set before loading, so hasUpdated reports true for the next hour even if
		// loading fails.
		this.lastUpdateTime = System.currentTimeMillis();
		
		try {
			synchronized (this) {
				String fileString = preferences.getString(RemoteTextFileUpdater.FILE_STRING_KEY, "");
				// An empty saved string means no downloaded copy has been stored, so the bundled
				// asset is used.
				if (fileString == null || fileString == "")
					this.json = new JSONObject(getAPKString(context, url));
				else
					this.json = new JSONObject(fileString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Saved text that fails to parse falls back to the asset copy. If that also fails, the
			// previous json is kept.
			try {
				this.json = new JSONObject(getAPKString(context, url));
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		
		if(listener != null)
			listener.didUpdateJSON(this);
		
		if(this.shouldUpdateFromNetwork())
			this.updateFromNetwork();
	}
	
	private boolean shouldUpdateFromNetwork() {
		RemoteJSONVersionsMananager versionsManager = RemoteJSONVersionsMananager.getInstance();
		if(versionsManager == null || this.json == null) {
			return true;
		}
		
		try {
			// A local "version" of 3 and a versions entry "config.json": 4 gives 3 < 4, so the
			// file is fetched. A missing local version counts as -1. A file absent from the
			// versions JSON counts as Integer.MAX_VALUE, so it is always fetched.
			if(this.json.optInt("version", -1) < versionsManager.getJson().optInt(getNameFromUrl(this.currentUpdate.url), Integer.MAX_VALUE))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	private void updateFromNetwork() {
		// validateFile runs on the download's background thread. Returning false on a parse error
		// stops RemoteTextFileUpdater from saving the text, and the listener is then called from
		// that thread.
		new RemoteTextFileUpdater().update(this.currentUpdate.url, this.currentUpdate.preferences, new RemoteTextFileUpdater.Listener() {
			@Override
			public boolean validateFile(String fileString) {
				try {
					synchronized (RemoteJSONUpdater.this) {
						RemoteJSONUpdater.this.json = new JSONObject(fileString);
						if(RemoteJSONUpdater.this.currentUpdate.listener != null)
							RemoteJSONUpdater.this.currentUpdate.listener.didUpdateJSON(RemoteJSONUpdater.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				
				return true;
			}
			
		});
	}
	
	private String getAPKString(Context context, String remoteFileString) {
		try {
			InputStream inputStream = context.getAssets().open(getNameFromUrl(remoteFileString));
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			int oneChar = 0;
	        // Reads one byte at a time; toString decodes the bytes with the platform default
	        // charset.
	        while ((oneChar = inputStream.read()) != -1)
	            byteArrayOutputStream.write(oneChar);
	        inputStream.close();
	        return byteArrayOutputStream.toString();
        } catch (Exception e) {
			e.printStackTrace();
		}
		
		// An empty string makes the JSONObject constructor throw, which the caller catches.
		return "";
	}
	
	private String getNameFromUrl(String urlString) throws Exception {
		String[] pathBlocks = urlString.split("/");
		return pathBlocks[pathBlocks.length-1];
	}
	
	public synchronized JSONObject getJSON() {
		return this.json;
	}
	
	public boolean hasUpdated() {
		// True for one hour after the last update call began.
		return (System.currentTimeMillis()-this.lastUpdateTime < UPDATE_PERIOD);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Called through the versions manager's notifyObservers each time new versions JSON
		// arrives.
		if(shouldUpdateFromNetwork())
			this.updateFromNetwork();
	}
	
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
}
