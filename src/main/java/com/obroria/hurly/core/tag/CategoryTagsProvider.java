/*
 * Loads the list of category tags from remote JSON and announces each successful load to its
 * Observers. The fetch is posted to the shared Hurly handler rather than run in the constructor,
 * and sourceUrl is read only when that task runs.
 */
package com.obroria.hurly.core.tag;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.hurly.core.Hurly;
import com.obroria.hurly.core.util.RemoteJSONUpdater;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTagsProvider extends Observable {

    private ArrayList<CategoryTag> tags = new ArrayList<>();
    public static String sourceUrl;

    public CategoryTagsProvider(final Context context) {
        Hurly.getHandler().post(new Runnable() {
            @Override
            public void run() {

                RemoteJSONUpdater updater = new RemoteJSONUpdater();
                SharedPreferences prefs = context.getSharedPreferences("h_category_tags", Context.MODE_PRIVATE);
                updater.update(context, sourceUrl, prefs, new RemoteJSONUpdater.Listener() {
                    @Override
                    public void didUpdateJSON(RemoteJSONUpdater updater) {
                        try {
                            // Clearing first means each update replaces the list; if parsing then
                            // fails, the list stays partly filled and observers are not told.
                            tags.clear();
                            loadTagsFromJSONArray(updater.getJSON().optJSONArray("tags"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void loadTagsFromJSONArray(JSONArray opt) throws Exception {
        int length = opt.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = opt.getJSONObject(i);
            String name = obj.getString("name");
            // Every entry must carry "name" and "icon"; a missing one throws and stops the loop.
            int iconId = obj.getInt("icon");
            tags.add(new CategoryTag(name, iconId));
        }
        setChanged();
        notifyObservers();
    }

    public ArrayList<CategoryTag> getAvailableTags() {
        // Returns the live list, which is empty until the first load completes.
        return tags;
    }
}
