/*
 * Base for lists of user profiles: callers start a load with fetchUsers, and subclasses add
 * results through addUser and notify observers with reportUpdate. A parallel list of IDs is used
 * to reject duplicate users. The user list is saved to and restored from a Bundle under keys
 * prefixed by getKey. isBusy blocks overlapping fetches, and nothing in this class except clean
 * resets it, so a subclass has to clear it when its fetch ends.
 */
package com.obroria.jelly.user;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Each UsersFetcher manages a list of user profiles.
 * It may filter and prepare the user profiles before they get added to the list.
 *
 */
public abstract class UsersFetcher {

	public interface Observer {
		public void usersFetcherUpdated(UsersFetcher usersFetcher);
	}

	protected Activity activity;
	protected UsersFetcherFilter filter;

	protected ArrayList<User> users;
	protected ArrayList<String> userIds;

	/**
	 * Starts at 0 when there is no saved state, but becomes 99999 after clean, after
	 * prepareForNewFetch, or on a restore that has no saved value.
	 */
	protected int settingsOverriddenIndex;
	protected int rateIndex = 5;

	protected boolean isBusy;
	protected boolean hasMoreUsers = true;
	protected boolean hadConnectionIssues;

	/**
	 * Observers are held weakly so that this fetcher does not keep them alive; cleared references
	 * are pruned in reportUpdate.
	 */
	protected ArrayList<WeakReference<Observer>> weakObservers = new ArrayList<WeakReference<Observer>>();

	public UsersFetcher(Activity activity, UsersFetcherFilter filter, Bundle savedInstanceState) {
		this.activity = activity;
		this.filter = filter;

		if (savedInstanceState != null) {
			// getKey is abstract and is called from this constructor, so a subclass override runs
			// before that subclass's own fields are initialised.
			users = savedInstanceState.getParcelableArrayList(getKey() + "_users");
			settingsOverriddenIndex = savedInstanceState.getInt(getKey() + "_settings_overridden_index", 99999);
		}

		if (users == null) {
			users = new ArrayList<User>();
		}
		// userIds is not saved; it is rebuilt from the restored users.
		userIds = new ArrayList<String>();
		for (User user : users) {
			userIds.add(user.getId());
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(getKey() + "_users", users);
		outState.putInt(getKey() + "_settings_overridden_index", settingsOverriddenIndex);
	}

	public abstract String getKey();

	public void clean() {
		users = new ArrayList<User>();
		userIds = new ArrayList<String>();
		weakObservers.clear();
		isBusy = false;
		hasMoreUsers = true;
		settingsOverriddenIndex = 99999;
		hadConnectionIssues = false;
	}

	/**
	 * Does nothing while a fetch is in progress.
	 */
	public void prepareForNewFetch() {
		if (!isBusy) {
			users.clear();
			userIds.clear();
			hasMoreUsers = true;
			settingsOverriddenIndex = 99999;
		}
	}

	public boolean isSubjectToSearchOptions() {
		return true;
	}

	public void fetchUsers() {
		if (!isBusy) {
			isBusy = true;
			doFetchUsers();
		}
	}

	protected abstract void doFetchUsers();

	protected boolean addUser(User user) {
		// Users are matched by ID; a user whose ID is already listed is ignored and false is
		// returned.
		if (!userIds.contains(user.getId())) {
			users.add(user);
			userIds.add(user.getId());

			return true;
		}

		return false;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public int getSettingsOverriddenIndex() {
		return settingsOverriddenIndex;
	}

	public int getRateIndex() {
		return rateIndex;
	}

	public void setRateIndex(int rateIndex) {
		this.rateIndex = rateIndex;
	}

	public boolean isBusy() {
		return isBusy;
	}

	public boolean hasMoreUsers() {
		return hasMoreUsers;
	}

	public boolean hadConnectionIssues() {
		return hadConnectionIssues;
	}

	public void removeUserAtIndex(int index) {
		// For example, with settingsOverriddenIndex 5, removing index 2 changes it to 4, while
		// removing index 5 or higher leaves it unchanged. The removed user's ID stays in userIds,
		// so addUser rejects that user until the next clean or prepareForNewFetch.
		if (index < users.size()) {
			users.remove(index);
			if (index < settingsOverriddenIndex) {
				settingsOverriddenIndex--;
			}
		}
	}

	public void removeUser(User user) {
		if (users.contains(user)) {
			// contains and indexOf use equals, and only the first match is removed.
			removeUserAtIndex(users.indexOf(user));
		}
	}

	public void addObserver(Observer observer) {
		weakObservers.add(new WeakReference<Observer>(observer));
	}

	protected void reportUpdate() {
		// The loop runs backwards so that removing a cleared reference does not skip the next
		// entry.
		for (int i = weakObservers.size() - 1; i >= 0; i--) {
			Observer observer = weakObservers.get(i).get();
			if (observer == null) {
				weakObservers.remove(i);
			} else {
				observer.usersFetcherUpdated(this);
			}
		}
	}

	public int getNoMoreUsersTextResourceId() {
		return R.string.browse_no_more_users;
	}
}
