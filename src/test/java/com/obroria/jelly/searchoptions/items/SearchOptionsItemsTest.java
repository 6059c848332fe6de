/*
 * Tests two search option items in isolation. The yes/no pets item has its two boxes driven by
 * clicks on an inflated row. The distance item has its default and its round trip through JSON
 * checked. Neither needs an activity: the row is inflated from the application context, and the
 * distance item reads the "search_options" preferences.
 */
package com.obroria.jelly.searchoptions.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.util.views.CheckBoxView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchOptionsItemsTest {

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("search_options", Context.MODE_PRIVATE);
    }

    @Test
    public void yesNoBoxesExcludeEachOtherAndBothOffMeansAny() {
        SearchHasPets item = new SearchHasPets();
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(item.layoutID(), null);
        // A null context is passed, since the checks only need the click handling wired on the
        // row.
        item.adaptView(null, row);
        View yes = row.findViewById(R.id.edit_profile_yes_checkbox);
        View no = row.findViewById(R.id.edit_profile_no_checkbox);

        yes.performClick();
        // The values are 1 for yes, 2 for no, and 0 when neither box is on. Clicking no while yes
        // is on unticks yes, and clicking no again clears both.
        assertEquals(1, item.getValue());
        no.performClick();
        assertEquals(2, item.getValue());
        assertFalse(((CheckBoxView) yes).isChecked());
        no.performClick();
        assertEquals(0, item.getValue());
    }

    @Test
    public void distanceSliderRunsLogarithmicallyFromOneTo1000Km() throws Exception {
        SearchDistance item = new SearchDistance();
        item.setup(preferences(), null);
        JSONObject saved = new JSONObject();
        item.save(saved);
        // With fresh preferences and no JSON loaded, the saved default is 200.
        assertEquals(200, saved.getInt("searchDistance"));

        // 1, 32 and 1000 must survive load then save exactly, so the slider's mapping must not
        // round them off at either end or in the middle.
        for (int km : new int[]{1, 32, 1000}) {
            item.load(new JSONObject().put("searchDistance", km));
            item.save(saved);
            assertEquals(km, saved.getInt("searchDistance"));
        }
    }
}
