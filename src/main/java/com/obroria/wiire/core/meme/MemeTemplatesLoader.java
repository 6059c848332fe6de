/*
 * Loads the list of meme templates off the UI thread and keeps it for later starts. The background
 * load asks RemoteJSONUpdater to refresh the JSON at the configured "memes_url", using the "memes"
 * shared preferences. It then waits on a lock until the update callback has parsed the JSON into
 * data. The callback and the loader thread share data only under that lock.
 */
package com.obroria.wiire.core.meme;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.obroria.util.remoteupdaters.RemoteJSONUpdater;
import com.obroria.wiire.core.Wiire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemeTemplatesLoader extends AsyncTaskLoader<List<Meme>> {
    /**
     * Guards data and carries the wait and notify between the update callback and the loader
     * thread.
     */
    private final Integer lock = 0;
    /**
     * Holds the last parsed list, and once it is set onStartLoading delivers it without a new
     * load.
     */
    private List<Meme> data;
    public MemeTemplatesLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Meme> loadInBackground() {
        // The callback parses before it notifies, so a woken waiter finds data already set.
        new RemoteJSONUpdater().update(getContext(), Wiire.config.getJSON().optString("memes_url"), getContext().getSharedPreferences("memes", Context.MODE_PRIVATE), new RemoteJSONUpdater.Listener() {
            @Override
            public void didUpdateJSON(RemoteJSONUpdater updater) {
                MemeTemplatesLoader.this.loadDataFromJSON(updater.getJSON());
                synchronized (lock) {
                    MemeTemplatesLoader.this.lock.notify();
                }
            }
        });
        synchronized (lock) {
            try {
                // Checking under the lock skips the wait if the callback has already stored data,
                // so it never waits for a notify that has already happened.
                if (data == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // On interrupt, whatever data holds at that moment is returned, which may be null.
                e.printStackTrace();
            }
        }
        return data;
    }

    private void loadDataFromJSON(JSONObject json) {
        // A fresh list is filled and then replaces data. On a JSONException it keeps the memes parsed
        // so far, so a missing "memes" array gives an empty list.
        List<Meme> list = new ArrayList<Meme>();
        try {
            JSONArray memes = json.getJSONArray("memes");
            int n = memes.length();
            for (int i = 0; i < n; ++i) {
                JSONObject memeJSON = memes.getJSONObject(i);
                // The image URL is the configured "memes_media_url" prefix joined to the entry's
                // "image" value, so prefix "P/" and "a.jpg" give "P/a.jpg". A missing top or
                // bottom caption becomes null.
                Meme meme = new Meme(
                    Wiire.config.getJSON().optString("memes_media_url") + memeJSON.getString("image"),
                    memeJSON.optString("top", null),
                    memeJSON.optString("bottom", null));
                list.add(meme);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Publishing under the lock pairs with the check in loadInBackground.
        synchronized (lock) {
            data = list;
        }
    }
}
