/*
 * Abstract hook whose subclasses apply changes to a given User.
 */
package com.obroria.jelly.user;

public abstract class UserTemplate {

	public abstract void adjustUser(User user);
}
