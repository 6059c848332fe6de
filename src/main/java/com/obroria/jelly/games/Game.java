/*
 * Holds one game's title, play URL, thumbnail URL and star rating, built from a JSON object by
 * fromJSON.
 */
package com.obroria.jelly.games;

import org.json.JSONException;
import org.json.JSONObject;

public class Game {
    private String title;
    private String url;
    private String thumbUrl;
    private float stars;

    /**
     * Requires all four keys; a missing one or a non-numeric stars value throws JSONException. The
     * rating is narrowed from double to float.
     */
    static public Game fromJSON(JSONObject object) throws JSONException {
        Game game = new Game();

        game.title = object.getString("title");
        game.url = object.getString("url");
        game.thumbUrl = object.getString("thumbnail_url");
        game.stars = (float) object.getDouble("stars");

        return game;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public float getStars() {
        return stars;
    }
}
