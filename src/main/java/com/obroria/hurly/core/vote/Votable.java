/*
 * Contract for voteable items: id, current vote string, points, endpoint name and request
 * customization.
 */
package com.obroria.hurly.core.vote;

import org.json.JSONException;
import org.json.JSONObject;

public interface Votable {
    public long getId();
    public String getVote();
    public void setVote(String vote);
    public long getPoints();
    public String getVoteWSName();
    public void adjustVoteRequestJSON(JSONObject request) throws JSONException;
}
