/*
 * Holds the user's profile fields and linked identities, and moves them between three places:
 * SharedPreferences (readFromPrefs, saveToPrefs and clearPrefs), an outgoing JSON object (toJSON)
 * and an incoming JSON object (readJSON). Identities are kept in preferences as one JSON array
 * string and parsed back by readIdentities. The identity list belongs to this instance and is
 * refilled in place rather than replaced, so a list obtained from getIdentities sees later reads
 * and copies.
 */
package com.obroria.hurly.core.user.login;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private List<Identity> identities = new ArrayList<Identity>();
    private long id;
    private String name;
    private String photo;
    private String gender;
    private String birthDate;
    private String email;
    private boolean emailConfirmed;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getEmail() {
        return email;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    /**
     * Compares the argument against each identity's adapter string, not its numeric id. It returns
     * false when the list is empty.
     */
    public boolean containsIdentity(String id){
        for(Identity identity : identities){
            if(identity.getAdapter().equals(id))
                return true;
        }

        return false;
    }

    /**
     * Copies the other user's list entries instead of sharing the list, so later changes to the
     * other list do not show here. The Identity objects themselves are shared.
     */
    public void copy(User other) {
        id = other.id;
        name = other.name;
        photo = other.photo;
        gender = other.gender;
        birthDate = other.birthDate;
        email = other.email;
        emailConfirmed = other.emailConfirmed;
        identities.clear();
        identities.addAll(other.identities);
    }

    public void readFromPrefs(SharedPreferences prefs) {
        // Missing keys fall back to 0, empty strings and false, the same values clearPrefs writes.
        // A cleared store therefore reads back as an empty user with id 0.
        id = prefs.getLong("id", 0);
        name = prefs.getString("name", "");
        photo = prefs.getString("photo", "");
        gender = prefs.getString("gender", "");
        birthDate = prefs.getString("birthDate", "");
        email = prefs.getString("email", "");
        emailConfirmed = prefs.getBoolean("emailConfirmed", false);

        try {
            String jsonIdentities = prefs.getString("identities", "");
            // clearPrefs stores an empty string, which is not valid JSON, and this branch turns it
            // into an empty list instead of a parse error. A malformed stored string throws before
            // readIdentities runs, so the list keeps its old entries.
            if (jsonIdentities.isEmpty()) {
                readIdentities(new JSONArray());
            } else {
                readIdentities(new JSONArray(jsonIdentities));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveToPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("id", id);
        editor.putString("name", name);
        editor.putString("photo", photo);
        editor.putString("gender", gender);
        editor.putString("birthDate", birthDate);
        editor.putString("email", email);
        editor.putBoolean("emailConfirmed", emailConfirmed);
        // Identities are written as a single JSON array string, the format readFromPrefs parses
        // back.
        editor.putString("identities", identitiesToJSONArray().toString());
        // apply writes to disk in the background, but the in-memory preferences hold the new
        // values at once.
        editor.apply();
    }

    public void clearPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("id", 0);
        editor.putString("name", "");
        editor.putString("photo", "");
        editor.putString("gender", "");
        editor.putString("birthDate", "");
        editor.putString("email", "");
        editor.putBoolean("emailConfirmed", false);
        // This is an empty string rather than "[]", and readFromPrefs reads it as no identities.
        editor.putString("identities", "");
        editor.apply();
    }

    /**
     * Always writes the id, under "userId". String fields that are null or empty are left out, and
     * emailConfirmed and the identities are never written. Example: a user with id 5 and only an
     * empty name gives {"userId":5}.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", id);
            if (name != null && !name.isEmpty()) json.put("name", name);
            if (photo != null && !photo.isEmpty()) json.put("photo", photo);
            if (gender != null && !gender.isEmpty()) json.put("gender", gender);
            if (birthDate != null && !birthDate.isEmpty()) json.put("birthDate", birthDate);
            if (email != null && !email.isEmpty()) json.put("email", email);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Leaves id unchanged. optString gives an empty string for a missing key, so absent fields
     * become "" rather than null. The flag is read from the key "emailconfirm". Identities are
     * replaced only when an "identities" array is present.
     */
    public void readJSON(JSONObject json) {
        name = json.optString("name");
        photo = json.optString("photo");
        gender = json.optString("gender");
        birthDate = json.optString("birthDate");
        email = json.optString("email");
        emailConfirmed = json.optBoolean("emailconfirm");

        try {
            JSONArray jsonIdentities = json.optJSONArray("identities");
            if(jsonIdentities != null)
                readIdentities(jsonIdentities);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared first, so if one entry fails to parse, the list holds only the entries
     * before it.
     */
    private void readIdentities(JSONArray jsonIdentities) throws JSONException {
        identities.clear();
        int count = jsonIdentities.length();
        for (int i = 0; i < count; i++)
            identities.add(Identity.fromJSON(jsonIdentities.getJSONObject(i)));
    }

    private JSONArray identitiesToJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (Identity identity : identities) {
            jsonArray.put(identity.toJSON());
        }
        return jsonArray;
    }
}
