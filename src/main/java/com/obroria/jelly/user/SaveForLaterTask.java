/*
 * Marks or unmarks a user as saved for later on the server and reports the outcome to an optional
 * listener as an error string, which is null on success.
 */
package com.obroria.jelly.user;

import android.os.AsyncTask;

import com.obroria.jelly.request.RequestSender;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SaveForLaterTask extends AsyncTask<Void, Void, Void>{

	private String userId;
	private boolean undo;
	private String error;
	private Listener listener; 

	public SaveForLaterTask(String maybeId, boolean undo, Listener listener) {
		this.userId = maybeId;
		this.undo = undo;
		this.listener = listener;
	}
	
	public interface Listener{
		public void saveForLaterDidFinish(String error);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			JSONObject body = new JSONObject();
			body.put("name", "maybe");
			body.put("id", userId);

			// When undo is set, the same body is sent as a DELETE instead of a POST.
			HttpResponse response = undo ? new RequestSender().delete("relation",
					body) : new RequestSender().post("relation", body);

			int statusCode = response.getStatusLine().getStatusCode();
			// Any 2xx code counts as success: for example, 201 / 100 == 2, while 304 / 100 gives
			// 3.
			boolean ok = statusCode / 100 == 2;
			if (ok) {
				error = null;
			} else {
				error = "error";
			}

		} catch (Exception e) {
			e.printStackTrace();
			error = "error";
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A null listener just skips the callback.
		if(listener != null){
			listener.saveForLaterDidFinish(error);
		}
	}

}
