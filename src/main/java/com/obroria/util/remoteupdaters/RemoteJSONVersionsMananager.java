/*
 * A lazily created singleton that holds the versions JSON, which maps file names to version
 * numbers. That JSON is loaded through its own RemoteJSONUpdater, built not to subscribe back to
 * this manager. Each time the updater delivers JSON, the manager stores it and notifies its
 * observers so they compare their versions.
 */
package com.obroria.util.remoteupdaters;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Observable;

import org.json.JSONObject;

/**
 * Listen to JSONs versions changes.
 */
public class RemoteJSONVersionsMananager extends Observable {
	private static RemoteJSONVersionsMananager instance;
	private JSONObject json;
	private RemoteJSONUpdater remoteJSONUpdater;
	
	protected RemoteJSONVersionsMananager() {
		this.json = new JSONObject();
		this.remoteJSONUpdater = new RemoteJSONUpdater(false);
	}
	
	public static RemoteJSONVersionsMananager getInstance() {
		if(instance == null)
			instance = new RemoteJSONVersionsMananager();
		
		return instance;
	}
	
	public void update(Context context, String url) {
		SharedPreferences preferences = context.getSharedPreferences("remote_versions", Context.MODE_PRIVATE);
		// Skipped within an hour of the previous update, so repeated onCreate calls do not reload
		// or refetch.
		if(!this.remoteJSONUpdater.hasUpdated())
			this.remoteJSONUpdater.update(context, url, preferences, new RemoteJSONUpdater.Listener() {
				@Override
				public void didUpdateJSON(RemoteJSONUpdater updater) {
					RemoteJSONVersionsMananager.this.json = updater.getJSON();
					setChanged();
					notifyObservers();
				}
			});
	}
	
	public JSONObject getJson() {
		return this.json;
	}
}
