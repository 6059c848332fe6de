/*
 * Pages through hotlist users on a background AsyncTask. Each run sends the current offset to the
 * "hotList" request and adds each returned user marked incomplete. currentPage moves forward by
 * the number of users received, and a full page of 50 signals that more may follow. onPostExecute
 * clears isBusy and reports on the UI thread, and search options do not apply to this list.
 */
package com.obroria.jelly.browse;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.user.UsersFetcherFilter;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotlistUsersFetcher extends UsersFetcher {
	public static final String KEY = "hotlist";
	private static final int ITEMS_PER_PAGE = 50;

	/**
	 * Holds an item offset rather than a page number: after two full pages it is 100.
	 */
	int currentPage;

	public HotlistUsersFetcher(Activity activity, UsersFetcherFilter filter, Bundle options) {
		super(activity, filter, options);
	}

	@Override
	protected void doFetchUsers() {
		new FetchTask().execute();
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public boolean isSubjectToSearchOptions() {
		return false;
	}

	private class FetchTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject data = new JSONObject();
				data.put("index", currentPage);
				RequestSender requestSender = new RequestSender();
				HttpResponse response = requestSender.getWithBody("hotList", data);
				// A non-200 status is thrown into the catch, which sets hadConnectionIssues and
				// leaves currentPage and hasMoreUsers unchanged.
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new Exception("Connection Error");
				}
				String responseString = EntityUtils.toString(response.getEntity());
				JSONArray usersJSON = new JSONArray(responseString);
				int len = usersJSON.length();
				for (int i = 0; i < len; i++) {
					JSONObject userJSON = usersJSON.getJSONObject(i);
					User user = User.fromJSON(userJSON);
					user.setIncomplete(true);
					addUser(user);
				}
				currentPage += len;
				// A page of 50 keeps paging on, while a page of 37 ends it.
				hasMoreUsers = len == ITEMS_PER_PAGE;
			} catch (Exception e) {
				e.printStackTrace();
				hadConnectionIssues = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs after failures too, so the fetcher never stays busy.
			isBusy = false;
			reportUpdate();
		}
	}
}
