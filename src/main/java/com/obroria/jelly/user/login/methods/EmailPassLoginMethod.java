/*
 * Describes email-and-password sign-in as a UserLoginMethod. It names the "login" service, puts
 * the two stored fields into the outgoing message and ignores the reply. It offers no user model
 * of its own and asks for a user fetch afterwards with no delay.
 */
package com.obroria.jelly.user.login.methods;

import com.google.android.gms.auth.api.credentials.Credential;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.user.login.UserLoginMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailPassLoginMethod implements UserLoginMethod {

    private String
            email,
            password;

    public EmailPassLoginMethod(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public String getWSName() {
        return "login";
    }

    @Override
    public void configureMessage(JSONObject msg) throws JSONException {
        msg.put("email", email);
        msg.put("password", password);
    }

    /**
     * Nothing from the reply is read or kept by this method.
     */
    @Override
    public void setResponse(JSONObject res) {
    }

    @Override
    public User getInitialUserModel() {
        // No user model is built from the sign-in data; shouldFetchUserAfter returns true instead.
        return null;
    }

    @Override
    public Credential getCredentialsForSave() {
        // The same email and password sent in the message are packed into a Credential for saving.
        return GooglePlusUtil.getCredentials(
                email,
                password
        );
    }

    @Override
    public boolean shouldFetchUserAfter() {
        return true;
    }

    @Override
    public int userFetchDelay() {
        return 0;
    }
}
