package com.obroria.jelly.user.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the Facebook ids of the user's friends (those who also use the app) with the current
 * access token. Without a token, or when the request fails, the listener gets an empty list.
 */
public class FacebookFriendsFetcher {

    public interface Listener {
        void didFetchFriends(String[] ids);
    }

    public void fetchFriends(final Listener listener) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            listener.didFetchFriends(new String[0]);
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String[] ids = new String[0];
                JSONObject friends = object == null ? null : object.optJSONObject("friends");
                JSONArray data = friends == null ? null : friends.optJSONArray("data");
                if (data != null) {
                    ids = new String[data.length()];
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject friend = data.optJSONObject(i);
                        ids[i] = friend == null ? "" : friend.optString("id");
                    }
                }
                listener.didFetchFriends(ids);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "friends.limit(5000){id}");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
