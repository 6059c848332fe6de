/*
 * Tests the search options model against a server preferences object. Values loaded from JSON must
 * come back out unchanged, and edited options must be reloadable from local storage by a new
 * instance. The age item must show a capped top value while still saving the raw one. Each model
 * first gets local state through loadLocal, which loadJSON then overwrites, and toJSON or save
 * serialises the current items.
 */
package com.obroria.jelly.searchoptions;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.searchoptions.items.SearchAge;
import com.obroria.jelly.searchoptions.items.SearchOptionsItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchOptionsTest {

    /**
     * Covers each kind of value the items carry: a min/max pair, a number, string lists, booleans,
     * and JSONObject.NULL for an unset yes/no choice.
     */
    private static JSONObject serverPreferences() throws Exception {
        return new JSONObject()
                .put("searchAge", new JSONObject().put("min", 25).put("max", 130))
                .put("searchDistance", 1000)
                .put("searchBodyTypes", new JSONArray().put("bodyType.slim").put("bodyType.athletic"))
                .put("searchLanguages", new JSONArray().put("language.es"))
                .put("searchHasChildren", false)
                .put("searchHasPets", JSONObject.NULL)
                .put("searchIsSmoker", true)
                .put("searchIsDrinker", JSONObject.NULL);
    }

    @Test
    public void serverPreferencesGoBackOutAsTheyCame() throws Exception {
        SearchOptions options = new SearchOptions();
        options.loadLocal(RuntimeEnvironment.getApplication());
        JSONObject in = serverPreferences();
        options.loadJSON(in);

        JSONObject out = options.toJSON();
        for (String key : new String[]{"searchAge", "searchDistance", "searchBodyTypes",
                "searchLanguages", "searchHasChildren", "searchHasPets", "searchIsSmoker", "searchIsDrinker"}) {
            // String.valueOf lets nested objects, arrays and JSONObject.NULL be compared by their
            // text. The key is the failure message, so a mismatch names the item.
            assertEquals(key, String.valueOf(in.get(key)), String.valueOf(out.get(key)));
        }
    }

    @Test
    public void goKeepsEditedOptionsForTheNextStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As every activity of the app does on creation.
        Jelly.onCreate(activity, null);
        SearchOptions options = new SearchOptions();
        options.loadLocal(activity);
        options.loadJSON(serverPreferences());
        // The edit flag is set before the report call, which is the step the test expects to keep
        // the options for the next start.
        options.searchOptionsItemEdited();
        options.checkReportChangesBackToActivity(activity);
        // Lets 100 ms of main-looper work run, so anything the report posted has happened before a
        // second instance reads local storage.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        SearchOptions next = new SearchOptions();
        next.loadLocal(activity);
        // The second instance never sees the server JSON, so equal text means every item was
        // restored from local storage.
        assertEquals(options.toJSON().toString(), next.toJSON().toString());
    }

    @Test
    public void topOfTheAgeRangeIsSentAs130ButShownAs65() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assumes that index 3 of the item array is the age item; the cast fails if the order
        // changes.
        SearchAge age = (SearchAge) new SearchOptions().getItems()[3];
        age.load(serverPreferences());
        View row = activity.getLayoutInflater().inflate(age.layoutID(), null);
        // Both adapt calls run, new-view first, as they would for a freshly inflated list row.
        age.adaptNewView(activity, row);
        age.adaptView(activity, row);

        assertEquals("25", ((TextView) row.findViewById(R.id.search_options_age_seekbar_min_textview)).getText().toString());
        // The server max of 130 is displayed as 65, but save still writes 130, so the cap applies
        // only to the display.
        assertEquals("65", ((TextView) row.findViewById(R.id.search_options_age_seekbar_max_textview)).getText().toString());
        JSONObject saved = new JSONObject();
        age.save(saved);
        assertEquals(130, saved.getJSONObject("searchAge").getInt("max"));
    }
}
