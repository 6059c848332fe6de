/*
 * Contract for one way of logging in: it supplies the web service name and fills in the request
 * message.
 */
package com.obroria.hurly.core.user.login;

import org.json.JSONException;
import org.json.JSONObject;

public interface UserLoginMethod {
    String getWSName();
    void configureMessage(JSONObject json) throws JSONException;
}
