package com.obroria.jelly.user.login;

import com.google.android.gms.auth.api.credentials.Credential;
import com.obroria.jelly.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public interface UserLoginMethod {

    // if can fetch the logged in user
    public boolean shouldFetchUserAfter();

    // waits for userFetchDelay ms after LoginTask
    public int userFetchDelay();

    // name of the web service the login request is posted to
    public String getWSName();


    // adds the method's own fields to the login request
    public void configureMessage(JSONObject message) throws JSONException;

    /**
     * Receives the parsed body of a successful login response. This happens after the session is
     * opened and before the user is fetched or built.
     */
    public void setResponse(JSONObject response);

    /**
     * Used when shouldFetchUserAfter is false. Its registration ID list must be non-null because
     * the task appends to it.
     */
    public User getInitialUserModel();

    /**
     * Used when stored credentials are saved or deleted after a login.
     */
    public Credential getCredentialsForSave();
}
