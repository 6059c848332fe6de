package com.obroria.jelly.user.login;

/**
 * Listener interface for login events
 */
public interface UserLoginListener {

    /**
     * Fired on user's action of completing a login task successfully
     */
    public void userLoggedIn();

    /**
     * Fired on user's action of logging out
     */
    public void userLoggedOut();
}
