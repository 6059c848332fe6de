// Stand-in for the Facebook Android SDK's GraphRequest. There is no Graph API here: a "me"
// request is answered from the signed-in stand-in account (its profile, a stand-in e-mail address
// and birthday, no photos), with the fields the request asks for, on the main thread. A token
// that is no longer current gets an empty answer.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Sends nothing and returns void, while the SDK's executeAsync sends the request to the Graph
     * API in the background and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject me() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || profile == null) {
            return null;
        }
        try {
            JSONObject all = new JSONObject();
            all.put("id", profile.getId());
            all.put("first_name", profile.getFirstName());
            all.put("last_name", profile.getLastName());
            all.put("name", profile.getName());
            all.put("link", profile.getLinkUri().toString());
            // These three values are invented and returned whatever the token's permissions, while
            // the Graph API returns the account's own values only when the matching permissions
            // were granted.
            all.put("email", "user" + profile.getId() + "@stand-in.invalid");
            all.put("birthday", "01/01/1990");
            all.put("gender", "female");
            String picture = "https://graph.facebook.com/" + profile.getId() + "/picture";
            all.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
            all.put("photos", new JSONObject().put("data", new JSONArray()));

            String fields = parameters.getString("fields");
            if (fields == null) return all;
            JSONObject answer = new JSONObject();
            for (String field : fields.split(",(?![^{]*\\})")) {
                String name = field.trim().replaceAll("\\{.*$", "");
                if (all.has(name)) answer.put(name, all.get(name));
            }
            if (!answer.has("id")) answer.put("id", profile.getId());
            return answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
