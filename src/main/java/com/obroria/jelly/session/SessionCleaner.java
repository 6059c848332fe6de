/*
 * Implements the Session cleanup hook by clearing each piece of login state: the cached current
 * user, a Facebook login if one is active, a preferences store, saved search options, an open
 * Hurly session and the GooglePlusUtil sign-in.
 */
package com.obroria.jelly.session;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.obroria.hurly.core.Hurly;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.google.GooglePlusUtil;

public class SessionCleaner implements Session.Cleaner {
    @Override
    public void cleanSession(Context context) {
        User.clearCurrentUser();
        if(AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        context.getSharedPreferences("", Context.MODE_PRIVATE).edit().clear().apply();
        Jelly.clearSearchOptions(context);
        // These two steps share one try, so a failure while closing the Hurly session skips
        // signOut.
        try {
            if(Hurly.session.isOpen()) {
                Hurly.session.close();
            }
            GooglePlusUtil.signOut();
        } catch (Exception ex) {
        }
    }
}
