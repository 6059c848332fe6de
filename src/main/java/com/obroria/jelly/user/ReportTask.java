/*
 * Posts a block report for a user, with a report code, to the server in the background, then tells
 * the listener whether it succeeded.
 */
package com.obroria.jelly.user;

import android.os.AsyncTask;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ReportTask extends AsyncTask<Void, Void, Void>{
	
	private String userId;
	private int reportCode;
	private int statusCode;
	private Listener listener;

	public ReportTask(String userId, int reportCode, Listener listener){
		this.userId = userId;
		this.reportCode = reportCode;
		this.listener = listener;
	}
	
	public interface Listener{
		public void reportTaskDone(boolean didReport);
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			JSONObject body = new JSONObject();
			
			body.put("name", "block");
			body.put("id", userId);
			body.put("reportCode", reportCode);
			HttpResponse response = new RequestSender().post("relation", body);
			statusCode = response.getStatusLine().getStatusCode();
			Jelly.v("[ReportTask]statusCode " + statusCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Success means any 2xx status. If the request threw, statusCode stays 0, so 0 / 100 == 0
		// and the listener gets false. The listener is called without a null check.
		listener.reportTaskDone(statusCode / 100 == 2);
	}
}
