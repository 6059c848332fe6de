package com.obroria.jelly.searchoptions.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.obroria.jelly.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchOptionsItemsTest {

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("search_options", Context.MODE_PRIVATE);
    }

    @Test
    public void yesNoFilterKeepsItsThreeStatesInBothSavedForms() throws Exception {
        SearchHasChildren item = new SearchHasChildren();
        Object[] sent = {JSONObject.NULL, true, false};
        for (int state = 0; state < 3; state++) {
            JSONObject server = new JSONObject().put("searchHasChildren", sent[state]);
            item.load(server);
            assertEquals(state, item.getValue());

            JSONObject saved = new JSONObject();
            item.save(saved);
            assertEquals(sent[state], saved.get("searchHasChildren"));

            item.setup(preferences(), null);
            item.load(server);
            item.save();
            SearchHasChildren next = new SearchHasChildren();
            next.setup(preferences(), null);
            assertEquals(state, next.getValue());
        }
    }

    @Test
    public void yesNoBoxesExcludeEachOtherAndBothOffMeansAny() {
        SearchHasPets item = new SearchHasPets();
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(item.layoutID(), null);
        item.adaptView(null, row);
        View yes = row.findViewById(R.id.edit_profile_yes_checkbox);
        View no = row.findViewById(R.id.edit_profile_no_checkbox);

        yes.performClick();
        assertEquals(1, item.getValue());
        no.performClick();
        assertEquals(2, item.getValue());
        assertFalse(((com.obroria.jelly.util.views.CheckBoxView) yes).isChecked());
        no.performClick();
        assertEquals(0, item.getValue());
    }

    @Test
    public void onlineOnlyIsSentAsTrueAndOffAsNull() throws Exception {
        SearchOnlineStatus item = new SearchOnlineStatus();
        item.setup(preferences(), null);
        assertTrue(item.isOnlineStatusInterest());
        JSONObject saved = new JSONObject();
        item.save(saved);
        assertEquals(true, saved.get("searchIsOnline"));

        item.toggleOnlineStatusInterest();
        item.save(saved);
        assertSame(JSONObject.NULL, saved.get("searchIsOnline"));
        item.save();
        SearchOnlineStatus next = new SearchOnlineStatus();
        next.setup(preferences(), null);
        assertFalse(next.isOnlineStatusInterest());
    }

    @Test
    public void distanceSliderRunsLogarithmicallyFromOneTo1000Km() throws Exception {
        SearchDistance item = new SearchDistance();
        item.setup(preferences(), null);
        JSONObject saved = new JSONObject();
        item.save(saved);
        assertEquals(200, saved.getInt("searchDistance"));

        for (int km : new int[]{1, 32, 1000}) {
            item.load(new JSONObject().put("searchDistance", km));
            item.save(saved);
            assertEquals(km, saved.getInt("searchDistance"));
        }
    }
}
