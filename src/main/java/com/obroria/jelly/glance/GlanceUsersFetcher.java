/*
 * A search fetcher under the key "glance" that always restarts from page 0. It records the id of
 * every user it reports in the inherited idsToIgnore list. That list is kept in the saved-state
 * bundle, so it keeps growing across fetches and across re-creation.
 */
package com.obroria.jelly.glance;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.user.SearchUsersFetcher;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcherFilter;

import java.util.ArrayList;

public class GlanceUsersFetcher extends SearchUsersFetcher {
    public static String KEY = "glance";

    public GlanceUsersFetcher(Activity activity,
                              UsersFetcherFilter filter, Bundle savedState) {
        super(activity, filter, savedState);

        // Restores the list saved by onSaveInstanceState; a null bundle or a missing key gives an
        // empty list, replacing whatever the parent constructor set.
        idsToIgnore = savedState != null ?
                savedState.getStringArrayList("idsToIgnore") : null;
        if (idsToIgnore == null) {
            idsToIgnore = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList("idsToIgnore", idsToIgnore);
    }

    @Override
    public void fetchUsers() {
        // Avoid fetching when it's currently busy
        if(isBusy()) {
            return;
        }

        // Each fetch that goes ahead starts again at the first page rather than continuing from
        // the last one.
        currentPage = 0;
        super.fetchUsers();
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected void reportUpdate() {
        // Users are added to the ignore list before the parent reports the update.
        for (User user : this.users) {
            ignoreUser(user);
        }
        super.reportUpdate();
    }

    protected void ignoreUser(User user) {
        // Skips duplicates with a linear contains check.
        if (!idsToIgnore.contains(user.getId())) {
            idsToIgnore.add(user.getId());
        }
    }
}
