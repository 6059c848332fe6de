/*
 * Loads meme templates from a remote JSON list, through RemoteJSONUpdater backed by a "memes"
 * SharedPreferences store, into a list of Meme objects. The background thread starts the update,
 * then waits on a lock until the updater's callback has parsed the JSON and stored the list. The
 * result stays in memory, so later starts deliver it without loading again.
 */
package com.obroria.hurly.core.post.meme;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.obroria.hurly.core.util.RemoteJSONUpdater;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemeTemplatesLoader extends AsyncTaskLoader<List<Meme>> {
    private List<Meme> data;
    /**
     * Monitor shared by the background wait and the updater callback; data is assigned while
     * holding it.
     */
    private final Integer lock = 0;

    public MemeTemplatesLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (data != null) {
            deliverResult(data);
        } else {
            // AsyncTaskLoader does not start a load by itself in onStartLoading, so forceLoad is
            // needed when nothing is cached.
            forceLoad();
        }
    }

    @Override
    public List<Meme> loadInBackground() {
        RemoteJSONUpdater updater = new RemoteJSONUpdater();
        updater.update(getContext(), getMemesURL(), getContext().getSharedPreferences("memes", Context.MODE_PRIVATE), new RemoteJSONUpdater.Listener() {
            @Override
            public void didUpdateJSON(RemoteJSONUpdater updater) {
                loadDataFromJSON(updater.getJSON());
                synchronized (lock) {
                    lock.notify();
                }
            }
        });
        synchronized (lock) {
            try {
                // Checked under the lock, so a callback that already ran, even synchronously
                // inside update, is not waited for; wait releases the lock so the callback can
                // take it and notify.
                if (data == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and the loader returns whatever data holds, possibly
                // null.
                e.printStackTrace();
            }
        }
        return data;
    }

    private void loadDataFromJSON(JSONObject json) {
        // On a parse error, the entries parsed before it are kept. The list replaces data only
        // once filled.
        List<Meme> list = new ArrayList<Meme>();
        try {
            JSONArray array = json.getJSONArray("memes");
            int n = array.length();
            for (int i = 0; i < n; i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                // The image name is relative and gets the media base URL as a prefix. Missing
                // captions stay null rather than becoming empty strings.
                Meme meme = new Meme(getMemesMediaURL() + jsonObject.getString("image"), jsonObject.optString("top", null), jsonObject.optString("bottom", null));
                list.add(meme);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        synchronized (lock) {
            data = list;
        }
    }

    private String getMemesMediaURL() {
        return "https://files.media-host.example/memes/";
    }

    private String getMemesURL() {
        return   "https://files.media-host.example/memes.json";
    }

}
