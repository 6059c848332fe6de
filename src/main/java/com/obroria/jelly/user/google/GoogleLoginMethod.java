/*
 * Implements UserLoginMethod for Google sign-in. It keeps the GoogleSignInAccount plus the birth
 * date and gender entered in the app. configureMessage writes them into the login request.
 * setResponse reads back the id and the alreadyExisted flag, which decide whether and when the
 * user is fetched. getInitialUserModel builds the User from the same data, and
 * getCredentialsForSave builds credentials through GooglePlusUtil.
 */
package com.obroria.jelly.user.google;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.login.UserLoginMethod;
import com.obroria.jelly.util.AgeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginMethod implements UserLoginMethod {
	private String googleToken;
    private String email;
	private String name;
	private String birthDate = "";
	/**
	 * -1 means no gender was given and the gender keys are left out. 0 maps to male and any other
	 * value maps to female.
	 */
	private int gender = -1;
    private boolean blockFacebookFriends;
    private GoogleSignInAccount graphUser;

	private String responseId;
	private boolean responseAlreadyExisted;

	public GoogleLoginMethod(String accessToken, GoogleSignInAccount graphUser, boolean blockFacebookFriends, String birthDate, int gender) {
		this.googleToken = accessToken;
		this.graphUser = graphUser;
        // A missing email becomes "" so the request and the User never carry null here.
        this.email = graphUser.getEmail() == null ? "" : graphUser.getEmail();
		this.name = graphUser.getDisplayName();
        this.blockFacebookFriends = blockFacebookFriends;
		this.birthDate = birthDate;
		this.gender = gender;
	}

	@Override
	public void configureMessage(JSONObject requestJSON) throws JSONException {
        requestJSON.put("accessToken", googleToken);
        requestJSON.put("email", email);
        requestJSON.put("fullName", name);
        requestJSON.put("adapter", "google");
        requestJSON.put("blockFacebookFriends", blockFacebookFriends);

		try {
			// Expects birthDate as yyyy-MM-dd. A parse failure is printed and leaves "birthDate"
			// out of the request.
			requestJSON.put("birthDate", AgeUtil.getString(new SimpleDateFormat("yyyy-MM-dd").parse(birthDate)));
		} catch (Exception e) { e.printStackTrace(); }

		try {
			if (gender != -1) {
				String searchGender;
				ArrayList<String> interested = new ArrayList<>();
				// Gender 0 sends "gender.male" with interestedIn ["gender.female"]. Gender 1 sends
				// "gender.female" with ["gender.male"].
				if (gender == 0) {
					searchGender = "gender.male";
					interested.add("gender.female");
				} else {
					searchGender = "gender.female";
					interested.add("gender.male");
				}
				requestJSON.put("gender", searchGender);
				requestJSON.put("interestedIn", new JSONArray(interested));
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void setResponse(JSONObject responseJSON) {
		// A reply without these keys gives an empty id and alreadyExisted false, which means no
		// user fetch.
		this.responseId = responseJSON.optString("id", "");
		this.responseAlreadyExisted = responseJSON.optBoolean("alreadyExisted", false);
	}

	@Override
	public int userFetchDelay() {
		// Existing accounts are fetched after 1000 ms. New ones are not fetched at all (see
		// shouldFetchUserAfter).
		return responseAlreadyExisted ? 1000 : 0;
	}

	@Override
	public boolean shouldFetchUserAfter() {
		return responseAlreadyExisted;
	}

	@Override
	public User getInitialUserModel() {
		User user = new User();
		user.setID(responseId);
		// The Google account id is stored through setFacebookID.
		user.setFacebookID(graphUser.getId());
		user.setFullName(name);
        user.setEmail(email);
        user.setBlockFacebookFriends(blockFacebookFriends);
		try {
			user.setBirthDate(new SimpleDateFormat("yyyy-MM-dd").parse(birthDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (gender != -1) {
				String searchGender;
				ArrayList<String> interested = new ArrayList<>();
				if (gender == 0) {
					searchGender = "gender.male";
					interested.add("gender.female");
				} else {
					searchGender = "gender.female";
					interested.add("gender.male");
				}
				user.setGender(searchGender);
			}
		} catch (Exception e) { e.printStackTrace(); }
		// Applied last, so the template's display name overrides the full name set above.
		new GoogleLoginUserTemplate(graphUser).adjustUser(user);
		return user;
	}

	@Override
	public Credential getCredentialsForSave() {
		// Includes the profile photo URL only when the account has one.
		if (graphUser != null && graphUser.getPhotoUrl() != null)
            return GooglePlusUtil.getCredentials(email, name, "https://accounts.google.com", graphUser.getPhotoUrl());
		else
            return GooglePlusUtil.getCredentials(email, name, "https://accounts.google.com");
	}

	@Override
	public String getWSName() {
		return "profile";
	}
}
