/*
 * Stores a roster flag and a chats-left count for each user ID. The data lives in a
 * SharedPreferences file named after the signed-in Wiire username, and onCreate must supply a
 * context before any read or write.
 */
package com.obroria.jelly.premium;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.wiire.core.Wiire;

public class PlayerRoster {
    protected Context context;
    protected String currentUser = "";
    protected SharedPreferences currentPreferences;

    public void onCreate(Context context) {
        this.context = context;
    }

    public boolean isUserInRoster(String userId) {
        return getCurrentPreferences().getBoolean(userId, false);
    }

    public void saveUserInRoster(String userId, boolean isInRoster) {
        getCurrentPreferences().edit().putBoolean(userId, isInRoster).apply();
    }

    public int getChatsLeft(String userId) {
        // A missing entry reads as 0. The key is the user ID plus "_chats_left", kept in the same
        // file as the roster flags.
        return getCurrentPreferences().getInt(userId + "_chats_left", 0);
    }

    public void saveChatsLeft(String userId, int chatsLeft) {
        getCurrentPreferences().edit().putInt(userId + "_chats_left", chatsLeft).apply();
    }

    protected SharedPreferences getCurrentPreferences() {
        // Reopens the file whenever Wiire.username differs from the cached name, ignoring case, so
        // switching accounts moves to that account's own "player_roster_" file.
        if (currentPreferences == null || !currentUser.equalsIgnoreCase(Wiire.username)) {
            currentPreferences = context.getSharedPreferences("player_roster_" + Wiire.username, Context.MODE_PRIVATE);
            currentUser = Wiire.username;
        }
        return currentPreferences;
    }
}
