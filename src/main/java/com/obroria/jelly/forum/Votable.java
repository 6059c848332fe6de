package com.obroria.jelly.forum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items which implement this can be voted on.
 */
public interface Votable {
    /**
     * The vote is one of the Vote constants.
     */
    void setCurrentUserVote(int vote);
    int getCurrentUserVote();

    int getPoints();

    String getVoteWSName();

    void adjustVoteRequestJSON(JSONObject requestJSON) throws JSONException;
}
