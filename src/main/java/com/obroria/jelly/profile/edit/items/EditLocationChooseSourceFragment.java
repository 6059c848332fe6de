/*
 * Chooses the search location source on the edit screen. newInstance hands the layout and view ids
 * to the base fragment through its arguments. Picking a map position stores the camera target's
 * coordinates in the search options' location, saves them, then reports them to mCallback. The
 * automatic choice stores (0, 0), which EditLocation treats as using the device's current
 * position.
 */
package com.obroria.jelly.profile.edit.items;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.searchoptions.items.LocationChooseSourceFragment;

public class EditLocationChooseSourceFragment extends LocationChooseSourceFragment {
    public static EditLocationChooseSourceFragment newInstance() {
        EditLocationChooseSourceFragment fragment = new EditLocationChooseSourceFragment();
        Bundle args = new Bundle();
        args.putInt("viewResId", R.layout.search_options_location_choose_source);
        args.putInt("currentLocationResId", R.id.search_options_location_choose_current_location);
        args.putInt("userLocationResId", R.id.search_options_location_choose_user_defined_location);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void afterSelectAction(CameraPosition cameraPosition) {
        // Casts the coordinates to float, and the same float values are both stored and reported
        // below.
        Jelly.searchOptions().getLocation().setLocation((float) cameraPosition.target.latitude, (float) cameraPosition.target.longitude);
        Jelly.searchOptions().getLocation().save();

        mCallback.onLocationSelected((float) cameraPosition.target.latitude, (float) cameraPosition.target.longitude);
    }

    @Override
    protected void afterAutomaticAction() {
        // (0, 0) is the sentinel for "no chosen location, use the current one".
        Jelly.searchOptions().getLocation().setLocation(0, 0);
        Jelly.searchOptions().getLocation().save();

        mCallback.onLocationSelected(0, 0);
    }
}
