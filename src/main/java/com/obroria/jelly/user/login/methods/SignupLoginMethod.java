/*
 * Describes account creation as a UserLoginMethod. It names the "profile" service, sends email,
 * full name and password, and keeps the id from the reply. It builds the starting User from that
 * id plus the constructor values. It asks for no later user fetch and offers the same email and
 * password as a Credential to save.
 */
package com.obroria.jelly.user.login.methods;

import com.google.android.gms.auth.api.credentials.Credential;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.user.login.UserLoginMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupLoginMethod implements UserLoginMethod {

    /**
     * responseId stays null until setResponse runs.
     */
    private String
            name,
            email,
            password,
            responseId;

    public SignupLoginMethod(String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
    }

    @Override
    public String getWSName() {
        return "profile";
    }

    @Override
    public void configureMessage(JSONObject msg) throws JSONException {
        msg.put("email", email);
        msg.put("fullName", name);
        msg.put("password", password);
    }

    @Override
    public void setResponse(JSONObject res) {
        responseId = res.optString("id");
    }

    /**
     * Needs setResponse to have run first, or the user gets a null id.
     */
    @Override
    public User getInitialUserModel() {
        User user = new User();
        user.setID(responseId);
        user.setEmail(email);
        user.setFullName(name);
        return user;
    }

    @Override
    public Credential getCredentialsForSave() {
        return GooglePlusUtil.getCredentials(
                email,
                password
        );
    }

    @Override
    public boolean shouldFetchUserAfter() {
        // No fetch is requested; the user comes from getInitialUserModel instead.
        return false;
    }

    @Override
    public int userFetchDelay() {
        return 0;
    }
}
