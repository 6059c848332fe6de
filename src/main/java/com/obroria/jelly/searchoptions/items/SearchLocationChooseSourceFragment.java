/*
 * Location source chooser for the search options. newInstance packs into the arguments the layout
 * and view ids the parent fragment needs, along with the showSearch flag. Both selection callbacks
 * optionally trigger the search options menu item and then write the result into the shared search
 * location: a map choice as its camera target coordinates, the automatic choice as 0,0.
 */
package com.obroria.jelly.searchoptions.items;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.items.SearchOptionsMenuItem;

public class SearchLocationChooseSourceFragment extends LocationChooseSourceFragment {

    /**
     * Defaults to triggering the search options after a choice.
     */
    public static SearchLocationChooseSourceFragment newInstance() {
        return newInstance(true);
    }

    public static SearchLocationChooseSourceFragment newInstance(Boolean showSearch) {
        SearchLocationChooseSourceFragment fragment = new SearchLocationChooseSourceFragment();
        Bundle args = new Bundle();

        args.putInt("viewResId", R.layout.search_options_location_choose_source);
        args.putInt("currentLocationResId", R.id.search_options_location_choose_current_location);
        args.putInt("userLocationResId", R.id.search_options_location_choose_user_defined_location);
        args.putBoolean("showSearch", showSearch);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void afterSelectAction(CameraPosition cameraPosition) {
        if(showSearch) {
            (new SearchOptionsMenuItem()).onClick(getActivity());
        }
        Jelly.searchOptions().getLocation().setLocation((float) cameraPosition.target.latitude, (float) cameraPosition.target.longitude);
    }

    @Override
    protected void afterAutomaticAction() {
        if(showSearch) {
            (new SearchOptionsMenuItem()).onClick(getActivity());
        }
        // 0,0 tells SearchLocation to follow the device's current location.
        Jelly.searchOptions().getLocation().setLocation(0f, 0f);
    }
}
