/*
 * Builds the same message shape as the login method, but on the "user" channel with action
 * "create", so an account is made from the current session's profile id and token.
 */
package com.obroria.jelly.hurly.login;

import com.obroria.hurly.core.user.login.UserLoginMethod;
import com.obroria.jelly.Jelly;

import org.json.JSONException;
import org.json.JSONObject;

public class JellySignupMethod implements UserLoginMethod {
    @Override
    public String getWSName() {
        return "user";
    }

    @Override
    public void configureMessage(JSONObject messageJSON) throws JSONException {
        messageJSON.put("action", "create");
        messageJSON.put("adapter", "jelly");
        messageJSON.put("profileId", Jelly.session().getProfileID());
        // Drops the token's first three characters, as login does.
        messageJSON.put("cookie", Jelly.session().getToken().substring(3));
    }
}
