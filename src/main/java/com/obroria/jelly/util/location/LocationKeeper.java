/*
 * Caches the device's last location in memory and in private shared preferences so a point
 * survives restarts. onCreate restores the saved point and, given an Activity, starts a
 * LocationProviderWithSingleUpdate whose fixes come back through keepLocation, which stamps the
 * time and saves the point. getLocation never returns null.
 */
package com.obroria.jelly.util.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.lang.ref.WeakReference;

public class LocationKeeper {

    private WeakReference<Context> wContext = null;
    private Location location;
    private long lastUpdateTime;
    private SharedPreferences preferences;

    public void onCreate(Context context) {
        wContext = new WeakReference<>(context);
        // Preferences double as the initialized flag: later calls only refresh the context
        // reference.
        if (preferences != null) {
            return;
        }
        preferences = context.getSharedPreferences("locationKeeper", Context.MODE_PRIVATE);
        if (needsUpdate()) {
            // A zero in either saved coordinate is read as nothing saved.
            if (preferences.getFloat("lat", 0f) != 0f && preferences.getFloat("lon", 0f) != 0f) {
                location = new Location("saved");
                location.setLatitude(preferences.getFloat("lat", 0f));
                location.setLongitude(preferences.getFloat("lon", 0f));
            }
            if (context instanceof Activity) {
                new LocationProviderWithSingleUpdate((Activity) context, new LocationProviderWithSingleUpdate.Listener() {
                    @Override
                    public void updateLocation(Location location) {
                        keepLocation(location);
                    }
                });
            }
        }
    }

    public void keepLocation(Location location) {
        if (location == null) {
            return;
        }
        this.location = location;
        lastUpdateTime = System.currentTimeMillis();

        //save it
        if (preferences == null && wContext != null && wContext.get() != null) {
            preferences = wContext.get().getSharedPreferences("locationKeeper", Context.MODE_PRIVATE);
        }
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("lat", (float) location.getLatitude());
        editor.putFloat("lon", (float) location.getLongitude());
        editor.apply();
    }

    private boolean needsUpdate() {
        // Whole minutes by integer division: 31 minutes gives 1,860,000 / 1000 / 60 = 31 > 30,
        // stale; 30 min 59 s gives 30, still fresh.
        return location == null || ((System.currentTimeMillis() - lastUpdateTime) / 1000 / 60) > 30;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public Location getLocation() {
        if (this.location != null) {
            return this.location;
        }
        // Fixed fallback with provider "mock"; hasLocation tells callers whether the point is
        // real.
        Location location = new Location("mock");
        location.setLatitude(19.433347);
        location.setLongitude(-99.132938);
        return location;
    }
}
