/*
 * Fetches a named list of relations from the server in the background and hands it to a listener
 * on the UI thread. doInBackground always leaves a result holding either the parsed JSON array or
 * the exception. onPostExecute passes that result to the listener, which must not be null.
 */
package com.obroria.jelly.user;

import android.os.AsyncTask;

import com.obroria.jelly.request.RequestSender;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetRelationsTask extends AsyncTask<Void, Void, Void>{

	private AsyncTaskResult.Listener<JSONArray> listener;
	/**
	 * Set on the background thread and read later in onPostExecute.
	 */
	private AsyncTaskResult<JSONArray> result;
	private String name;
	private boolean getProfiles;
	private boolean getProfilePicture;
	
	/**
	 * Defaults to requesting both profiles and profile pictures.
	 */
	public GetRelationsTask(String name, AsyncTaskResult.Listener<JSONArray> listener){
		this(name, true, true, listener);
	}
	
	public GetRelationsTask(String name, 
			boolean getProfiles, 
			boolean getProfilePicture, 
			AsyncTaskResult.Listener<JSONArray> listener){
		this.name = name;
		this.getProfiles = getProfiles;
		this.getProfilePicture = getProfilePicture;
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject body = new JSONObject();
			body.put("name", name);
			body.put("getProfiles", getProfiles);
			body.put("getProfilePicture", getProfilePicture);
			RequestSender sender = new RequestSender();
			HttpResponse response = sender
					.getWithBody("relation",
							body);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 counts as success; any other code, such as 204 or 404, becomes an
			// exception so the listener sees the failure through the result.
			if (statusCode == 200) {
				String responseString = EntityUtils.toString(response
						.getEntity());
				JSONArray arrayJSON = new JSONArray(responseString);
				result = new AsyncTaskResult<JSONArray>(arrayJSON, null);
			} 
			else {
				throw new Exception("Connection Error " + statusCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new AsyncTaskResult<JSONArray>(null, e);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.asyncTaskDone(this.result);		
	}
}
