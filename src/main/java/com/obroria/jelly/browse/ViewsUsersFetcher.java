package com.obroria.jelly.browse;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.R;
import com.obroria.jelly.user.GetRelationsTask;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.user.UsersFetcherFilter;
import com.obroria.wiire.core.util.AsyncTaskResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the users who viewed the current user through a "viewedBy" relations task. It keeps only
 * those with a non-empty profile image URL and marks each as incomplete. It is single-shot: each
 * callback sets hasMoreUsers to false, and the list has its own no-more-users text and ignores
 * search options.
 */
public class ViewsUsersFetcher extends UsersFetcher {
	public static final String KEY = "views";

	public ViewsUsersFetcher(Activity activity, UsersFetcherFilter filter, Bundle options) {
		super(activity, filter, options);
	}

	@Override
	protected void doFetchUsers() {
		new GetRelationsTask("viewedBy", true, true, new AsyncTaskResult.Listener<JSONArray>() {
			@Override
			public void asyncTaskDone(AsyncTaskResult<JSONArray> result) {
				try {
					// A failed task or bad JSON lands in the catch, which flags connection issues;
					// users added before the failure stay in the list.
					JSONArray usersJSON = result.getResult();
					int len = usersJSON.length();
					for (int i = 0; i < len; i++) {
						JSONObject userJSON = usersJSON.getJSONObject(i);
						User user = User.fromJSON(userJSON);
						user.setIncomplete(true);
						if (!user.getProfileImageURL().isEmpty()) {
							addUser(user);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hadConnectionIssues = true;
				}

				// Runs after both success and failure, so busy is always cleared and an update is
				// reported.
				hasMoreUsers = false;
				isBusy = false;
				reportUpdate();
			}
		}).execute();
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public int getNoMoreUsersTextResourceId() {
		return R.string.views_no_more_users;
	}

	@Override
	public boolean isSubjectToSearchOptions() {
		return false;
	}
}
