/*
 * Search users fetcher that keeps a list of user IDs already shown, carries it across
 * instance-state saves and adds each reported user to it.
 */
package com.obroria.jelly.searchoptions;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.user.SearchUsersFetcher;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcherFilter;

import java.util.ArrayList;

public class NameUsersFetcher extends SearchUsersFetcher {

	public static String KEY = "glance";
	
	public NameUsersFetcher(Activity activity, UsersFetcherFilter filter, Bundle savedInstanceState) {
		super(activity, filter, savedInstanceState);
		
		// A missing bundle or key leaves an empty list, so later code can use idsToIgnore without
		// a null check.
		idsToIgnore = savedInstanceState == null ? null :savedInstanceState.getStringArrayList("idsToIgnore");
		if (idsToIgnore == null) {
			idsToIgnore = new ArrayList<String>();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("idsToIgnore", idsToIgnore);
	}
	
	@Override
	public void fetchUsers() {
		if (!isBusy()) {
			// Only an idle fetcher restarts from page 0; a call made during a fetch is ignored.
			currentPage = 0;
			super.fetchUsers();
		}
	}
	
	@Override
	public String getKey() {
		return KEY;
	}
	
	@Override
	protected void reportUpdate() {
		for (User user : users) {
			ignoreUser(user);
		}
		
		super.reportUpdate();
	}
	
	protected void ignoreUser(User user) {
		// The contains check keeps each ID at most once.
		if (!idsToIgnore.contains(user.getId())) {
			idsToIgnore.add(user.getId());
		}
	}
	

}
