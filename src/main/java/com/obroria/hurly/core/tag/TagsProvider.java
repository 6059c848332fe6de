/*
 * Fetches a flat list of tag names from remote JSON into a static list shared by every instance.
 * Only the first constructor call in the process starts the fetch; later ones return at once and
 * see the same list.
 */
package com.obroria.hurly.core.tag;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.hurly.core.util.RemoteJSONUpdater;

import java.util.ArrayList;

import org.json.JSONArray;

public class TagsProvider {

    private static ArrayList<String> tags = new ArrayList<>();
    private static boolean hasAttemptedToFetchTags = false;

    public static String sourceUrl;

    public TagsProvider(final Context context) {
        if (hasAttemptedToFetchTags)
            return; //Already attempted this, and will not try again ever.
        // The flag is set before the request, so even a failed fetch is not retried.
        hasAttemptedToFetchTags = true;

        RemoteJSONUpdater updater = new RemoteJSONUpdater();
        SharedPreferences prefs = context.getSharedPreferences("h_tags", Context.MODE_PRIVATE);
        updater.update(context, sourceUrl, prefs, new RemoteJSONUpdater.Listener() {
            @Override
            public void didUpdateJSON(RemoteJSONUpdater updater) {
                try {
                    loadTagsFromJSONArray(updater.getJSON().optJSONArray("tags"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadTagsFromJSONArray(JSONArray opt) throws Exception {
        int length = opt.length();
        for (int i = 0; i < length; i++) {
            String tag = opt.getString(i);
            // Names are appended in array order; the list is not cleared first.
            tags.add(tag);
        }
    }

    public ArrayList<String> getAvailableTags() {
        return tags;
    }
}
