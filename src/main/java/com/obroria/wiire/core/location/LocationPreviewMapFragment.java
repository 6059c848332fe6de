/*
 * Shows a map centred on the camera position passed in its arguments, with a pin at the target,
 * and can capture it as a bitmap for LocationAddon. The map arrives asynchronously: onViewCreated
 * requests it, onMapReady stores it and positions the camera, and snapshot only works after that.
 */
package com.obroria.wiire.core.location;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obroria.wiire.core.R;

/*
    Map used as a preview inside sending a location chatitem.
 */

public class LocationPreviewMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    private CameraPosition cameraPosition;
    private GoogleMap googleMap;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are set by LocationAddon.getPreview; without them the map is kept but
        // never moved.
        cameraPosition = (getArguments() != null) ? getArguments().<CameraPosition>getParcelable("camera_position") : null;
        getMapAsync(this);
    }

    public void snapshot(final GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        // Before onMapReady there is no map, so the callback gets null at once.
        if (googleMap != null) {
            // The snapshot is taken only after the map reports it has loaded; setting this
            // replaces any earlier loaded callback.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.snapshot(snapshotReadyCallback);
                }
            });
        } else {
            snapshotReadyCallback.onSnapshotReady(null);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (googleMap != null && cameraPosition != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // An anchor of 0.5, 0.5 centres the pin image on the target point.
            googleMap.addMarker(new MarkerOptions()
                    .position(cameraPosition.target)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.w_location_share_pin)));
        }
    }
}
