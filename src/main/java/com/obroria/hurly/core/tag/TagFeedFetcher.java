/*
 * Builds feed queries for a single tag by adding its name under "tagName" to the base query from
 * FeedFetcher.
 */
package com.obroria.hurly.core.tag;

import com.obroria.hurly.core.feed.FeedFetcher;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TagFeedFetcher extends FeedFetcher {

    private ArrayList<Integer> tags = new ArrayList<>();
    private String tag;

    public TagFeedFetcher(String tag) {
        this.tag = tag;
        // Both constructors set sort type 3 before any query is made.
        setSortType(3);
    }

    public TagFeedFetcher(ArrayList<Integer> tags) {
        this.tags = tags;
        setSortType(3);
    }

    @Override
    protected JSONObject makeQueryJSON() throws JSONException {
        JSONObject jo = super.makeQueryJSON();
        jo.put("tagName", tag);
        return jo;
    }

}
