/*
 * UserTemplate that sets a User's full name from the Google account's display name.
 * GoogleLoginMethod applies it when building the initial user.
 */
package com.obroria.jelly.user.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserTemplate;

public class GoogleLoginUserTemplate extends UserTemplate {

    private GoogleSignInAccount graphUser;

    public GoogleLoginUserTemplate(GoogleSignInAccount graphUser) {
        this.graphUser = graphUser;
    }

    @Override
    public void adjustUser(User user) {
        user.setFullName(graphUser.getDisplayName());
    }
}
