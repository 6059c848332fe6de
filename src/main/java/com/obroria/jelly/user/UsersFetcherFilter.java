/*
 * Decides, one user at a time, whether that user should be added.
 */
package com.obroria.jelly.user;

public interface UsersFetcherFilter {

	public boolean shouldAddUser(User user);
}
