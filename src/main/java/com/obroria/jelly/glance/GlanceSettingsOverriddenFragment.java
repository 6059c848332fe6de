/*
 * Shows the reduced set of search options in a list. After the layout is inflated, onViewCreated
 * fills a SearchOptionsListAdapter with the minimal items from the app-wide search options and
 * attaches it to the list view.
 */
package com.obroria.jelly.glance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.searchoptions.SearchOptionsListAdapter;
import com.obroria.jelly.searchoptions.items.SearchAge;
import com.obroria.jelly.searchoptions.items.SearchDistance;
import com.obroria.jelly.searchoptions.items.SearchLocation;
import com.obroria.jelly.searchoptions.items.SearchOptionsItem;

public class GlanceSettingsOverriddenFragment extends Fragment {
    private SearchDistance distance;
    private SearchLocation location;
    private SearchAge age;

    private SearchOptionsListAdapter listAdapter;

    /**
     * Builds new distance, location and age items every time the fragment is created, including
     * when the system re-creates it.
     */
    public GlanceSettingsOverriddenFragment() {
        distance = new SearchDistance();
        location = new SearchLocation();
        age = new SearchAge();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glance_settings_overridden, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView)view.findViewById(R.id.search_options_list_view);

        // Fill listview with items.
        listAdapter = new SearchOptionsListAdapter(getActivity());

        // Only the minimal search options are shown.
        for (SearchOptionsItem item : Jelly.searchOptions().getMinimalItems()) {
            listAdapter.addItem(item);
        }

        // The adapter is attached only after all items are added, so the list is first drawn with
        // the full set.
        listView.setAdapter(listAdapter);
    }
}
