/*
 * Wraps GetUsersNamesTask for name lookups: fetchName starts the task, and its callback turns the
 * returned JSON array into ChatUser objects and reports them to the listener, or reports an empty
 * array with an error text.
 */
package com.obroria.jelly.searchoptions;

import com.obroria.jelly.user.ChatUser;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.json.JSONArray;
import org.json.JSONException;

public class NamesFetcher {

	public interface Listener {
		/**
        *
        * @param pendings the users. may be an empty array if error occurred
        * @param error null if there was no error
        */
		public void getPendingDidFinish(ChatUser[] pendings, String error);
	}
	
	private Listener listener;

	public NamesFetcher(Listener listener) {
		this.listener = listener;
	}
	
	public void fetchName(String name) {
		GetUsersNamesTask task = new GetUsersNamesTask(name, new AsyncTaskResult.Listener<JSONArray>() {
			
			@Override
			public void asyncTaskDone(AsyncTaskResult<JSONArray> result) {
				try {
					// Any exception here, including a parse failure in usersFromJSON, is reported
					// as an empty array plus the exception's text.
					listener.getPendingDidFinish(usersFromJSON(result.getResult()), null);
				} catch (Exception e) {
					e.printStackTrace();
					listener.getPendingDidFinish(new ChatUser[0], e.toString());
				}
			}
		});
		
		task.execute();
	}

	public ChatUser[] usersFromJSON(JSONArray usersJson) throws JSONException {
		ChatUser[] users = new ChatUser[usersJson.length()];

		for (int i=0; i<users.length; ++i) {
			users[i] = ChatUser.fromJSON(usersJson.getJSONObject(i));
		}

		return users;
	}
}
