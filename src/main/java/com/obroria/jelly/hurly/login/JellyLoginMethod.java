/*
 * Supplies the login request for the "auth" web-service channel. It fills the JSON message with
 * the login action, the jelly adapter, and the current session's profile id and cookie.
 */
package com.obroria.jelly.hurly.login;

import com.obroria.hurly.core.user.login.UserLoginMethod;
import com.obroria.jelly.Jelly;

import org.json.JSONException;
import org.json.JSONObject;

public class JellyLoginMethod implements UserLoginMethod {
    @Override
    public String getWSName() {
        return "auth";
    }

    @Override
    public void configureMessage(JSONObject messageJSON) throws JSONException {
        messageJSON.put("action", "login");
        messageJSON.put("adapter", "jelly");
        messageJSON.put("profileId", Jelly.session().getProfileID());
        // The cookie is the session token without its first three characters; a token shorter than
        // three characters makes substring throw.
        messageJSON.put("cookie", Jelly.session().getToken().substring(3));
    }
}
