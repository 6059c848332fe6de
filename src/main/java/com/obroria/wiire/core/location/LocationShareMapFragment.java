/*
 * Shows a map for choosing a location to share, with a centre image overlaid on the activity's
 * map_overlay view, and moves the camera to the best location it has. When the map is ready it
 * uses the activity's start coordinates if any are set. Otherwise it jumps to the last known GPS
 * or network fix, or to a fixed mock point if there is none, and then animates once to the first
 * my-location update. zoomLevel and currentLocation are shared by these paths and by setZoomLevel,
 * which the hosting activity calls. The camera position that getCurrentCameraPosition reads is
 * what gets shared.
 */
package com.obroria.wiire.core.location;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obroria.wiire.core.R;
import com.obroria.wiire.core.Wiire;

import java.lang.ref.WeakReference;

/*
    Map used to share your current location.
    Will try to go to wherever we know you are.
 */

public class LocationShareMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    //Zoom level if can't detect any location (showing a map of Mexico)
    public static final int MOCK_ZOOM_LEVEL = 6;

    public static final int DEFAULT_ZOOM_LEVEL = 16;

    /**
     * Zero means not yet set; onViewCreated then fills it from the arguments or from the default.
     */
    private int zoomLevel;

    /**
     * The last location the camera was sent to, mock points included; setZoomLevel treats null as
     * no location yet.
     */
    private Location currentLocation;
    private GoogleMap googleMap;
    /**
     * Lets the my-location listener move the camera only on the first update.
     */
    private boolean hasMovedToLocation = false;

    private WeakReference<Activity> activityWeakReference;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so the map callbacks can still reach the activity when getActivity returns null.
        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A nonzero zoom already set, for example through setZoomLevel, is not overwritten.
        if (zoomLevel == 0) {
            if (getArguments() != null && getArguments().containsKey("zoomLevel")) {
                zoomLevel = getArguments().getInt("zoomLevel");
            } else {
                zoomLevel = DEFAULT_ZOOM_LEVEL;
            }
        }

        getMapAsync(this);
    }

    /**
     * With no known location the map goes to the fixed mock point at MOCK_ZOOM_LEVEL, and the
     * argument is kept for a later real location.
     */
    public void setZoomLevel(int zoomLevel) {
        // moveCameraToLocation records the mock point as currentLocation even if the move fails,
        // so after one call here later calls take the else branch.
        if (currentLocation == null) {
            this.zoomLevel = MOCK_ZOOM_LEVEL;
            Location mockLocation = new Location("mock");
            mockLocation.setLatitude(19.433347);
            mockLocation.setLongitude(-99.132938);
            moveCameraToLocation(mockLocation, true);
            this.zoomLevel = zoomLevel;
        } else {
            this.zoomLevel = zoomLevel;
            moveCameraToLocation(currentLocation, true);
        }
    }

    private void centerMapOnLastKnownLocation() {
        Activity activity = getActivity();
        // Falls back to the activity saved in onAttach.
        if (activity == null && activityWeakReference != null && activityWeakReference.get() != null) {
            activity = activityWeakReference.get();
        }

        Location lastKnownLocation = null;
        if (activity != null) {
            LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The GPS fix is preferred, and the network fix is used only when GPS has none.
                lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation == null) {
                    lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        if (lastKnownLocation != null) {
            // Moves without animation, at the current zoomLevel.
            moveCameraToLocation(lastKnownLocation, false);
        } else {
            // Switches to MOCK_ZOOM_LEVEL only for the mock move, then restores the configured
            // zoom for later real locations. For example, with a zoom of 16 the mock move uses 6
            // and zoomLevel is back to 16 afterwards.
            int configuredZoomLevel = zoomLevel;
            zoomLevel = MOCK_ZOOM_LEVEL;
            Location mockLocation = new Location("mock");
            mockLocation.setLatitude(19.433347);
            mockLocation.setLongitude(-99.132938);
            moveCameraToLocation(mockLocation, true);
            zoomLevel = configuredZoomLevel;
        }
    }

    private void centerMapToCurrentLocation() {
        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enabling my-location is what produces the change events below; without the
            // permission the listener is still set.
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only the first update moves the camera, so later updates leave it where the user
                // has panned it.
                if (!hasMovedToLocation) {
                    hasMovedToLocation = true;

                    if (location != null) {
                        moveCameraToLocation(location, true);
                    }
                }
            }
        });
    }

    private void moveCameraToLocation(Location location, boolean animate) {
        // Recorded before the move, so it is kept even when the move fails.
        currentLocation = location;

        // Before onMapReady googleMap is null, the move throws here, and the move is silently
        // dropped.
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel);

            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception ignored) {
        }
    }

    public CameraPosition getCurrentCameraPosition() {
        // Null before onMapReady; LocationShareActivity then does not finish.
        if (googleMap == null) {
            return null;
        }

        return googleMap.getCameraPosition();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Posted to the handler, so the overlay is added after this callback returns.
        Wiire.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (LocationShareMapFragment.this.googleMap != null) {
                    Activity activity = getActivity();
                    if (activity == null && activityWeakReference != null && activityWeakReference.get() != null) {
                        activity = activityWeakReference.get();
                    }

                    if (activity != null) {
                        // The activity layout must have a FrameLayout with id map_overlay; the
                        // centred image marks the point whose camera target is shared.
                        FrameLayout mapOverlay = (FrameLayout) activity.findViewById(R.id.map_overlay);
                        ImageView overlayImage = new ImageView(activity);

                        overlayImage.setImageResource(R.drawable.chat_addon_location);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        mapOverlay.addView(overlayImage, params);
                    }
                }
            }
        });

        if (googleMap != null) {
            float lat = 0;
            float lon = 0;
            if (getActivity() instanceof LocationShareActivity) {
                lat = ((LocationShareActivity) getActivity()).getStartLat();
                lon = ((LocationShareActivity) getActivity()).getStartLon();
            }

            // Both being zero means no start point was given, since 0 is LocationShareActivity's
            // default. The map then shows the last known fix first and is moved again by the first
            // live update.
            if (lat == 0 && lon == 0) {
                centerMapOnLastKnownLocation();
                centerMapToCurrentLocation();
            } else {
                // With explicit start coordinates the camera stays there; my-location is shown,
                // but no listener moves the camera.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

                Location startLocation = new Location("startLocationProvider");
                startLocation.setLatitude(lat);
                startLocation.setLongitude(lon);
                // The float coordinates from the activity are widened to double here, and the move
                // uses the current zoomLevel without animation.
                moveCameraToLocation(startLocation, false);
            }
        }
    }
}
