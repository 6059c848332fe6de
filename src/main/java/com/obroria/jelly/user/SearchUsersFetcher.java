/*
 * Pages through server search results, first with strict filters and then, once those run out,
 * with soft filters, adding matching users to the fetcher's list. The page offset, the soft-filter
 * flag and the ids to ignore are kept across calls. The offset and the flag are saved in the
 * instance state bundle under keys prefixed by getKey(). doFetchUsers starts a FetchTask, whose
 * onPostExecute advances the offset and may switch modes. It then clears isBusy and may fetch
 * again at once before reporting the update.
 */
package com.obroria.jelly.user;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.searchoptions.items.SearchLocation;
import com.obroria.jelly.user.login.UserLoginListener;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SearchUsersFetcher extends UsersFetcher {

	/**
	 * An item offset, not a page number: it grows by the number of items each response returns, so
	 * full pages give 20, 40, 60.
	 */
	protected int currentPage;
	private boolean isUsingSoftFilters;
	/**
	 * Sent with every request. It also gains the ids of returned users that have no profile
	 * picture, so those users are never added later.
	 */
	protected ArrayList<String> idsToIgnore;
	private static final int ITEMS_PER_PAGE = 20;
	private boolean filterByOnline;
	private boolean includeFriends;
	private boolean includeSavedUsers;

	public SearchUsersFetcher(Activity act, UsersFetcherFilter filter,
			Bundle savedInstanceState) {
		this(act, filter, savedInstanceState, null,false, false, false);
	}

	public SearchUsersFetcher(Activity act, 
			UsersFetcherFilter filter, 
			Bundle savedInstanceState,
			ArrayList<String> idsToIgnore, 
			boolean isBeingSearchedOnline, 
			boolean includeFriends, 
			boolean includeSavedUsers) {
		super(act, filter, savedInstanceState);
		
		// A list passed in is used as is, so clean and prepareForNewFetch clear the caller's list
		// too.
		this.idsToIgnore = idsToIgnore == null ? new ArrayList<String>() : idsToIgnore;
		this.filterByOnline = isBeingSearchedOnline;
		this.includeFriends = includeFriends;
		this.includeSavedUsers = includeSavedUsers;

		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt(getKey()
					+ "_current_page", 0);
			isUsingSoftFilters = savedInstanceState.getBoolean(getKey()
					+ "_is_using_soft_filters", isUsingSoftFilters);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(getKey() + "_current_page", currentPage);
		outState.putBoolean(getKey() + "_is_using_soft_filters",
				isUsingSoftFilters);
	}

	@Override
	public void clean() {
		super.clean();

		isUsingSoftFilters = false;
		currentPage = 0;
		idsToIgnore.clear();
	}

	@Override
	public void prepareForNewFetch() {
		super.prepareForNewFetch();

		// Start again only if we are not in the middle of another fetch
		if (!isBusy) {
			isUsingSoftFilters = false;
			currentPage = 0;
			idsToIgnore.clear();
		}
	}

	@Override
	protected void doFetchUsers() {
		new FetchTask().execute();
	}

	private class FetchTask extends AsyncTask<Void, Void, Void> {

		private int statusCode;
		private JSONArray usersJSON;
		private Exception exception;
		private boolean didFilterAllUsers;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject body = new JSONObject();
				JSONArray idsToIgnoreJSON = new JSONArray();
				Jelly.v("ignored Ids " + idsToIgnore);
				for (String id : idsToIgnore) {
					idsToIgnoreJSON.put(id);
				}
				body.put("ids", idsToIgnoreJSON);
				body.put("index", currentPage);
				body.put("useSoftFilters", isUsingSoftFilters);
				body.put("onlineFilter", filterByOnline);
				body.put("includeFriends", includeFriends);
				body.put("includeMaybes", includeSavedUsers);

				SearchLocation sl = Jelly.searchOptions()
						.getLocation();

				
				if (sl.getLat() == 0 && sl.getLon() == 0) {
					// no search location set, use the device location
					Location current = Jelly.locationKeeper().getLocation();
					body.put("lat", current.getLatitude());
					body.put("lon", current.getLongitude());
				} else {
					body.put("lat", sl.getLat());
					body.put("lon", sl.getLon());
				}

				HttpResponse response = new RequestSender().post(
						"search", body);
				statusCode = response.getStatusLine().getStatusCode();
				String jsonString = EntityUtils.toString(response
						.getEntity());
				usersJSON = new JSONArray(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A 403 only tells a UserLoginListener activity that the user is logged out; the
			// response is not processed.
			if (statusCode == 403) {
				if (activity instanceof UserLoginListener) {
					((UserLoginListener)activity).userLoggedOut();
				}
			} else {
				try {
					if (exception != null) {
						throw exception;
					}
					didFilterAllUsers = true;

					// While soft filters are active, keeps settingsOverriddenIndex no larger than
					// the current user count.
					if (isUsingSoftFilters && 
							SearchUsersFetcher.this.settingsOverriddenIndex > users.size()) {
						settingsOverriddenIndex = users.size();
					}

					for (int i = 0; i < usersJSON.length(); i++) {
						User user = User.fromJSON(usersJSON
								.getJSONObject(i));
						user.setIncomplete(true);
						if (user.getProfileImageURL().isEmpty()) {
							// Dont show those incomplete entries to the
							// user, ignore them forever
							idsToIgnore.add(user.getId());
						}
						// didFilterAllUsers ends false once any user is actually added; when
						// addUser returns true, that user is also put in the chat users cache.
						if (filter.shouldAddUser(user)
								&& !idsToIgnore.contains(user.getId())) {
							if (addUser(user)) {
								didFilterAllUsers = false;
								Jelly.chatUsersCache().storeUser(user);
							}
						}
					}

					currentPage += usersJSON.length();

					// A short page means the current filter mode is exhausted
					if (usersJSON.length() != ITEMS_PER_PAGE) {
						// Example: 7 items in strict mode switch to soft filters from offset 0,
						// while a short page in soft mode ends the search.
						if (isUsingSoftFilters) {
							hasMoreUsers = false;
						} else {
							isUsingSoftFilters = true;
							currentPage = 0;
						}
					}

					// Set after parsing, so a non-2xx response whose body still parses as an array
					// is processed and then flagged.
					hadConnectionIssues = statusCode / 100 != 2;

				} catch (Exception e) {
					// Any failure, including the background exception rethrown above, ends paging
					// and flags a connection issue.
					exception = e;
					hasMoreUsers = false;
					hadConnectionIssues = true;
				}

				isBusy = false;
				// Refetches when this response added no user and more may remain, for example when
				// every returned user was filtered out or ignored.
				if (hasMoreUsers && didFilterAllUsers) {
					// Immediately get users from a different page
					fetchUsers();
				}
				reportUpdate();
			}
		}
	}
}
