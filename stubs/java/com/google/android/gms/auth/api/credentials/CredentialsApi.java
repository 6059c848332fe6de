// Stand-in for Google Play services' Smart Lock CredentialsApi: keeps the app's saved credentials
// in the app's own preferences. A request hands back the newest saved credential it accepts
// without asking the user (there is no picker screen); after disableAutoSignIn it hands back none
// until a credential is saved again.
package com.google.android.gms.auth.api.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CredentialsApi {

    private static final String PREFS = "com.google.android.gms.stand_in_credentials";

    /**
     * Saves at once and reports SUCCESS, where Smart Lock may first ask the user to confirm; an
     * older entry with the same id and account type is replaced, and the new one goes last, the
     * first place request looks.
     */
    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        List<Credential> saved = load(client);
        remove(saved, credential);
        saved.add(credential);
        store(client, saved);
        prefs(client).edit().putBoolean("auto_sign_in", true).apply();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
        List<Credential> saved = load(client);
        boolean found = remove(saved, credential);
        store(client, saved);
        return new PendingResult<Status>(new Status(found ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR));
    }

    public PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
        prefs(client).edit().putBoolean("auto_sign_in", false).apply();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        if (prefs(client).getBoolean("auto_sign_in", true)) {
            List<Credential> saved = load(client);
            for (int i = saved.size() - 1; i >= 0; i--) {
                if (request.accepts(saved.get(i))) {
                    return new PendingResult<CredentialRequestResult>(
                            new CredentialRequestResult(new Status(CommonStatusCodes.SUCCESS), saved.get(i)));
                }
            }
        }
        return new PendingResult<CredentialRequestResult>(
                new CredentialRequestResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
    }

    /**
     * Matches on id plus account type, so a password credential and a Google one with the same id
     * stay separate entries.
     */
    private static boolean remove(List<Credential> saved, Credential credential) {
        boolean found = false;
        for (int i = saved.size() - 1; i >= 0; i--) {
            Credential c = saved.get(i);
            if (c.getId().equals(credential.getId()) && equal(c.getAccountType(), credential.getAccountType())) {
                saved.remove(i);
                found = true;
            }
        }
        return found;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static SharedPreferences prefs(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<Credential> load(GoogleApiClient client) {
        List<Credential> list = new ArrayList<Credential>();
        try {
            JSONArray array = new JSONArray(prefs(client).getString("credentials", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Credential(o.getString("id"), (String) o.opt("name"), (String) o.opt("password"),
                        (String) o.opt("accountType"), o.has("picture") ? Uri.parse(o.getString("picture")) : null));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static void store(GoogleApiClient client, List<Credential> list) {
        JSONArray array = new JSONArray();
        try {
            for (Credential c : list) {
                JSONObject o = new JSONObject();
                o.put("id", c.getId());
                o.putOpt("name", c.getName());
                o.putOpt("password", c.getPassword());
                o.putOpt("accountType", c.getAccountType());
                if (c.getProfilePictureUri() != null) o.put("picture", c.getProfilePictureUri().toString());
                array.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(client).edit().putString("credentials", array.toString()).apply();
    }
}
