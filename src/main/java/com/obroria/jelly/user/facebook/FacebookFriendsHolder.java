/*
 * Contract for an object that stores and returns an array of Facebook friend IDs.
 */
package com.obroria.jelly.user.facebook;

public interface FacebookFriendsHolder {
    String[] getFacebookFriendIDs();

    void setFacebookFriendIDs(String[] strings);
}
