/*
 * Posts a search request built from a full name to the "search" endpoint on a background thread,
 * parses the reply body as a JSON array and hands it to the listener on the UI thread.
 * doInBackground stores either the array or the caught exception in the result field, and
 * onPostExecute, which runs after it, passes that field on.
 */
package com.obroria.jelly.searchoptions;

import android.os.AsyncTask;

import com.obroria.jelly.request.RequestSender;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUsersNamesTask extends AsyncTask<Void, Void, Void> {

	private static final int ITEMS_PER_PAGE = 20;
	
	private String name;
	private boolean getProfiles, getProfilePicture;
	private AsyncTaskResult<JSONArray> result;
	private AsyncTaskResult.Listener<JSONArray> listener;
	/**
	 * Sent as the request's "index"; nothing in this class assigns it, so it is 0 unless a
	 * subclass sets it before execute.
	 */
	protected int currentPage;

	public GetUsersNamesTask(String name, AsyncTaskResult.Listener<JSONArray> listener) {
		this(name, true, true, listener);
	}
	
	public GetUsersNamesTask(String name, boolean getProfiles, boolean getProfilePicture, AsyncTaskResult.Listener<JSONArray> listener) {
		this.name = name;
		this.getProfiles = getProfiles;
		this.getProfilePicture = getProfilePicture; 
		this.listener = listener;
		
	}
	@Override
	protected Void doInBackground(Void... params) {
		try {
		
			JSONObject request = new JSONObject();
			request.put("index", currentPage);
			request.put("useSoftFilters", true);
			request.put("onlineFilter", false);
			request.put("includeFriends", true);
			request.put("includeMaybes", true);			
			request.put("fullName", name);
			request.remove("ids");
			
			request.put("includeFriends", true);
			request.put("includeMaybes", true);
			HttpResponse response = new RequestSender().post("search", request);

			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is thrown so that it lands in the catch below and is
			// reported as an error result.
			if (statusCode != 200) {
				throw new Exception("Connection Error, status " + statusCode);
			}
			
			String jsonString = EntityUtils.toString(response.getEntity());
			JSONArray json = new JSONArray(jsonString);

			result = new AsyncTaskResult<JSONArray>(json, null);
		} catch (Exception e) {
			e.printStackTrace();
			result = new AsyncTaskResult<JSONArray>(null, e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		
		listener.asyncTaskDone(result);
	}
}
