/*
 * Sends a new match status for a user to the server and reports back an error string and whether
 * the server declared a match. The constructor records the status in the shared
 * RecentlyModifiedMatchStatuses at once, before execute is even called, so that record stands even
 * if the request fails.
 */
package com.obroria.jelly.user;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUserMatchStatusTask extends AsyncTask<Void, Void, Void>{

	private boolean itsAMatch;
	private String error;
	private String userID;
	private int matchStatus;
	private Listener listener;
	
	public SetUserMatchStatusTask(String userID, int matchStatus, Listener listener){
		this.userID = userID;
		this.matchStatus = matchStatus;
		this.listener = listener;
		
		Jelly.recentlyModifiedMatchStatuses()
				.addRecentlyModifiedUserMatchStatus(userID, matchStatus);
	}
	
	public interface Listener{
		public void userMatchStatusDidFinish(String error, boolean matched);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject body = new JSONObject();
			body.put("to", userID);
			body.put("matchStatus", matchStatus);
			HttpResponse response = new RequestSender().post("match", body);
			
			int statusCode = response.getStatusLine().getStatusCode();
			// Only a 200 body is read. It must hold a boolean "match", or getBoolean throws and
			// the error is set.
			if(statusCode == 200){
				JSONObject result = new JSONObject(EntityUtils.toString(response
						.getEntity()));
				
				itsAMatch = result.getBoolean("match");
				
			}
			else {
				error = "bad status code";
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			error = e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			error = e.toString();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(listener != null){
			// matched stays false whenever error is set.
			listener.userMatchStatusDidFinish(error, itsAMatch);
		}
	}
}
