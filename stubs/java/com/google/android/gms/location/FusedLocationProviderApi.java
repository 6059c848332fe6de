// Stand-in for Google Play services' FusedLocationProviderApi, on top of Android's
// LocationManager: the last location is the newest last known fix of its providers; updates come
// from GPS for high accuracy, else from the network provider (GPS when there is none), and stop
// after the requested number of updates or when the request expires. Both need the location
// permission, as the real one does (SecurityException otherwise).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = LocationManager.GPS_PROVIDER;
        if (request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY && manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        final android.location.LocationListener forward = new android.location.LocationListener() {
            int updates;

            @Override
            public void onLocationChanged(Location location) {
                if (++updates >= request.numUpdates) manager.removeUpdates(this);
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
        if (request.expirationDuration != Long.MAX_VALUE) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    manager.removeUpdates(forward);
                }
            }, request.expirationDuration);
        }
    }
}
