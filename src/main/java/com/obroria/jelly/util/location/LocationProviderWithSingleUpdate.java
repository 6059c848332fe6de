/*
 * Gets a device location for a listener in two steps: the most recent cached fix from any
 * provider, then one fresh fix from LocationManager. The constructor starts both at once, so a
 * listener can be called twice, first with the cached fix and later with the fresh one. When
 * neither fine nor coarse location permission is held, it asks an Activity that implements
 * PermissionRequestActivity to request location permission; only the callback set by the fresh-fix
 * step then asks for a fix.
 */
package com.obroria.jelly.util.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class LocationProviderWithSingleUpdate {

    public interface Listener {
        void updateLocation(Location location);
    }

    public interface OnPermisionGranted {
        void locationGranted();
    }

    /**
     * Only setRequestLocationPermission is called in this class.
     */
    public interface PermissionRequestActivity {
        void setRequestReadStoragePermission(OnPermisionGranted onPermisionGranted);

        void setRequestWriteStoragePermission(OnPermisionGranted onPermisionGranted);

        void setRequestAudioPermission(OnPermisionGranted onPermisionGranted);

        void setRequestCameraPermission(OnPermisionGranted onPermisionGranted);

        void setRequestLocationPermission(OnPermisionGranted onPermisionGranted);
    }

    /**
     * Receives both the cached and the fresh fix.
     */
    private Listener listener;

    public LocationProviderWithSingleUpdate(Activity context, Listener listener) {
        this.listener = listener;
        checkLastKnownLocation(context);
        updateLocationWithSingleUpdate(context);
    }

    private void checkLastKnownLocation(Activity context) {
        // getBestLastKnownLocation may report null; this wrapper forwards only real fixes.
        getBestLastKnownLocation(context, new Listener() {
            @Override
            public void updateLocation(Location location) {
                if (location != null) {
                    LocationProviderWithSingleUpdate.this.listener.updateLocation(location);
                }
            }
        });
    }

    /**
     * Picks the cached fix with the greatest getTime across all providers and both passes it to
     * listener and returns it. Without permission it may ask the Activity for it, with a callback
     * that does nothing, and reports null.
     */
    public static Location getBestLastKnownLocation(Activity context, Listener listener) {
        LocationManager lm2 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> matchingProviders2 = lm2.getAllProviders();
        Location bestLocation = null;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No request is made when the system says a rationale should be shown first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (context instanceof PermissionRequestActivity) {
                    ((PermissionRequestActivity)context).setRequestLocationPermission(new OnPermisionGranted() {
                        @Override
                        public void locationGranted() {
                        }
                    });
                }
            }
        } else {
            // Starting at 0 means any fix with a positive timestamp beats the empty choice; with
            // no cached fixes bestLocation stays null.
            long lastKnownTime = 0;
            for (String provider : matchingProviders2) {
                Location location = lm2.getLastKnownLocation(provider);
                if (location != null) {
                    long locationtime = location.getTime();
                    if (locationtime > lastKnownTime) {
                        lastKnownTime = locationtime;
                        bestLocation = location;
                    }
                }
            }
        }
        // Called in every branch, including with null.
        listener.updateLocation(bestLocation);
        return bestLocation;
    }

    /**
     * When permission is missing this installs a callback that asks for the fix once the Activity
     * reports the grant; in that case the constructor hands the Activity two location requests,
     * this one after the no-op one from getBestLastKnownLocation.
     */
    private void updateLocationWithSingleUpdate(final Activity context) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (context instanceof PermissionRequestActivity) {
                    ((PermissionRequestActivity)context).setRequestLocationPermission(new OnPermisionGranted() {
                        @Override
                        public void locationGranted() {
                            try {
                                requestSingleUpdate(context);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        } else {
            // Any exception from the request is dropped, so the listener then simply never gets a
            // fresh fix.
            try {
                requestSingleUpdate(context);
            } catch (Exception e) {

            }
        }

    }

    private void requestSingleUpdate(Activity context) {
        // Checked again because the grant callback can run later, and LocationManager calls need
        // the permission held at call time.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria sets no accuracy or power needs; the single result is delivered on the
        // calling thread's Looper.
        locationManager.requestSingleUpdate(new Criteria(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.updateLocation(location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        }, Looper.myLooper());
    }
}
