/*
 * Gives access to a UsersFetcher selected by a string key.
 */
package com.obroria.jelly.user;

public interface UsersFetcherProvider {

	public UsersFetcher getUsersFetcherWithKey(String key);
}
