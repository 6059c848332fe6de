/*
 * Checks that RemoteJSONUpdater fetches a file only when the versions list names a newer version
 * than the saved copy. A test server first serves the versions list, which
 * RemoteJSONVersionsMananager loads. One updater then starts with a saved copy at the listed
 * version and another with an older copy. The listener records the k value of each JSON it gets,
 * and the server's request count shows which updaters fetched.
 */
package com.obroria.util.remoteupdaters;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.hurly.core.HurlyTestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteJSONUpdaterTest {

    /**
     * Stores a saved copy under FILE_STRING_KEY with the given version and k set to old, and
     * commits it synchronously so it is in place before the updater starts.
     */
    private static SharedPreferences saved(Context context, String name, int version) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        preferences.edit().putString(RemoteTextFileUpdater.FILE_STRING_KEY, "{\"version\":" + version + ",\"k\":\"old\"}").commit();
        return preferences;
    }

    @Test
    public void aFileIsFetchedOnlyWhenTheVersionsListHasANewerVersion() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final HurlyTestServer server = new HurlyTestServer();
        // A versions list an earlier test's app loaded (once an hour) would stand in for this one's.
        java.lang.reflect.Field instance = RemoteJSONVersionsMananager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new manager, which loads this
        // test's list.
        instance.set(null, null);
        try {
            // This reply answers the versions list request made just below.
            server.reply(200, "{\"cfg.json\":5}");
            RemoteJSONVersionsMananager.getInstance().update(context, server.url() + "versions.json");
            HurlyTestServer.waitFor(() -> RemoteJSONVersionsMananager.getInstance().getJson().has("cfg.json"));

            final List<String> seen = new ArrayList<String>();
            RemoteJSONUpdater.Listener listener = updater -> seen.add(updater.getJSON().optString("k"));
            new RemoteJSONUpdater().update(context, server.url() + "cfg.json", saved(context, "same", 5), listener);
            // This reply is queued before the older copy's update starts, so it answers that
            // updater's single file fetch.
            server.reply(200, "{\"version\":5,\"k\":\"new\"}");
            new RemoteJSONUpdater().update(context, server.url() + "cfg.json", saved(context, "older", 4), listener);
            // The updater saves a fetched file on its own thread after its listener has read it.
            HurlyTestServer.waitFor(() -> seen.size() == 3 && context.getSharedPreferences("older", Context.MODE_PRIVATE)
                    .getString(RemoteTextFileUpdater.FILE_STRING_KEY, "").contains("new"));

            // Two requests in all, the list and one cfg.json fetch, show the copy at version 5 was
            // never fetched. The listener saw both saved old values and then the one fetched new
            // value.
            assertEquals("[old, old, new]", seen.toString());
            assertEquals(2, server.requests.size());
            assertEquals("new", new JSONObject(context.getSharedPreferences("older", Context.MODE_PRIVATE)
                    .getString(RemoteTextFileUpdater.FILE_STRING_KEY, "")).getString("k"));
        } finally {
            server.stop();
        }
    }
}
