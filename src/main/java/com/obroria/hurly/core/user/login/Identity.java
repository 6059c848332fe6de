/*
 * Pairs a numeric id with an adapter string and converts both to and from a JSON object with the
 * keys "id" and "adapter". User stores its identity list through these two methods.
 */
package com.obroria.hurly.core.user.login;

import org.json.JSONException;
import org.json.JSONObject;

public class Identity {

    private long id;
    private String adapter;

    public Identity(long id, String adapter) {
        this.id = id;
        this.adapter = adapter;
    }

    public long getId() {
        return id;
    }

    public String getAdapter() {
        return adapter;
    }

    /**
     * Throws if either key is missing or has the wrong type. Inside User.readIdentities, one bad
     * entry therefore stops the whole list from being read.
     */
    public static Identity fromJSON(JSONObject json) throws JSONException {
        return new Identity(json.getLong("id"), json.getString("adapter"));
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("adapter", adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
