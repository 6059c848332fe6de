/*
 * Search-based fetcher for the browse list: it passes null and three true flags to
 * SearchUsersFetcher and identifies itself with the "browse" key.
 */
package com.obroria.jelly.browse;

import android.app.Activity;
import android.os.Bundle;

import com.obroria.jelly.user.SearchUsersFetcher;
import com.obroria.jelly.user.UsersFetcherFilter;

public class BrowseUsersFetcher extends SearchUsersFetcher {
	public static final String KEY = "browse";

	public BrowseUsersFetcher(Activity activity, UsersFetcherFilter filter, Bundle options) {
		super(activity, filter, options, null, true, true, true);
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
