/*
 * Facebook variant of UserLoginMethod: built from the access token and a Graph user object, it
 * fills the outgoing "profile" login message, reads the server's id and alreadyExisted flag back,
 * and builds the initial User and the credential to save. The constructor takes id and name from
 * the SDK's current Profile when there is one, else from the graph object. configureMessage comes
 * before setResponse, whose values drive userFetchDelay, shouldFetchUserAfter and
 * getInitialUserModel.
 */
package com.obroria.jelly.user.facebook;

import android.net.Uri;
import android.util.Log;

import com.facebook.Profile;
import com.google.android.gms.auth.api.credentials.Credential;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.user.login.UserLoginMethod;
import com.obroria.jelly.util.AgeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginMethod implements UserLoginMethod {
    private String facebookToken;
    private JSONObject graphUser;
    private String email;
    private String name = "";
    private String id = "";
    private String photoUrl;
    private boolean blockFacebookFriends;

    private String responseId;
    private boolean responseAlreadyExisted;

    public FacebookLoginMethod(String facebookToken, JSONObject graphUser, boolean blockFacebookFriends) {
        // Steps run in order inside one try, so if the graph user lacks "email" the later
        // assignments are skipped and blockFacebookFriends, id and name keep their defaults.
        try {
            this.facebookToken = facebookToken;
            this.graphUser = graphUser;
            this.email = this.graphUser == null ? "" : this.graphUser.getString("email");
            this.blockFacebookFriends = blockFacebookFriends;

            Profile currentProfile = Profile.getCurrentProfile();
            if (currentProfile != null) {
                this.id = currentProfile.getId();
                this.name = currentProfile.getName();

                Log.i("Link", currentProfile.getLinkUri().toString());
            } else if (graphUser != null) {
                this.id = graphUser.getString("id");
                this.name = graphUser.getString("first_name") + " " + graphUser.getString("last_name");

                JSONObject data = graphUser.getJSONObject("picture").getJSONObject("data");
                this.photoUrl = data.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void configureMessage(JSONObject data) throws JSONException {
        data.put("accessToken", facebookToken);
        data.put("email", email);
        data.put("fullName", name);
        data.put("adapter", "facebook"); //TODO const
        data.put("blockFacebookFriends", blockFacebookFriends);

        // Birthday and gender each have their own try, so a missing birthday doesn't drop gender;
        // with a null graphUser both are skipped and only the fields above are sent.
        try {
            String birthdayString = graphUser.getString("birthday"); // "MM/dd/yyyy"
            Date birthday = new SimpleDateFormat("MM/dd/yyyy").parse(birthdayString);

            data.put("birthDate", AgeUtil.getString(birthday));
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String descr = graphUser.getString("gender");
            if(descr != null) {
                String gender;
                List<String> interestedIn = new ArrayList<>();
                // Any value other than "male" maps to gender.female, and interestedIn gets the
                // opposite gender, e.g. "male" gives [gender.female].
                if (descr.equals("male")) {
                    gender = "gender.male";
                    interestedIn.add("gender.female");
                } else {
                    gender = "gender.female";
                    interestedIn.add("gender.male");
                }

                data.put("gender", gender);
                data.put("interestedIn", new JSONArray(interestedIn));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setResponse(JSONObject response) {
        // Missing keys fall back to "" and false.
        this.responseId = response.optString("id", "");
        this.responseAlreadyExisted = response.optBoolean("alreadyExisted", false);
    }

    @Override
    public int userFetchDelay() {
        // Only an existing account is fetched afterwards (see shouldFetchUserAfter), and that
        // fetch waits 1000 ms.
        if (responseAlreadyExisted) {
            return 1000;
        }
        return 0;
    }

    @Override
    public boolean shouldFetchUserAfter() {
        return responseAlreadyExisted;
    }

    @Override
    public User getInitialUserModel() {
        User initialModel = new User();
        initialModel.setID(responseId);
        initialModel.setFacebookID(id);
        initialModel.setFullName(name);
        initialModel.setEmail(email);
        initialModel.setBlockFacebookFriends(blockFacebookFriends);


        // The template runs last, so its graph-derived full name, birth date and gender overwrite
        // the values set above; if it fails partway, the earlier values stay.
        FacebookLoginUserTemplate userTemplate = new FacebookLoginUserTemplate(graphUser);
        userTemplate.adjustUser(initialModel);

        return initialModel;
    }

    @Override
    public Credential getCredentialsForSave() {
        // A photo URL that fails to parse falls through to the credential without a picture.
        if (photoUrl != null && !photoUrl.isEmpty()) {
            try {
                Uri uri = Uri.parse(photoUrl);
                return GooglePlusUtil.getCredentials(email, name, "https://www.facebook.com", uri);
            } catch (Exception e) {
            }
        }
        return GooglePlusUtil.getCredentials(email, name, "https://www.facebook.com");
    }

    @Override
    public String getWSName() {
        return "profile";
    }
}
