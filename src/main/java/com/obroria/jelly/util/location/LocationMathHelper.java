/*
 * Computes whole-kilometre distances between coordinates, mainly from the kept device location to
 * a user's stored position.
 */
package com.obroria.jelly.util.location;

import android.location.Location;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.user.User;

public class LocationMathHelper {

    public static int getDistanceFromUser(User user) {
        Location loc = new Location("user");
        loc.setLatitude(user.getLocationLat());
        loc.setLongitude(user.getLocationLon());
        // A longitude of exactly zero marks the user's position as unknown, reported as -1.
        if (loc.getLongitude() == 0) return -1;
        // Measures from the keeper's location, which is its fixed fallback point when no fix
        // exists.
        return getDistanceInKm(Jelly.locationKeeper().getLocation(), loc);
    }

    public static int getDistanceInKm(Location myLocation, Location loc) {
        double lat1 = myLocation.getLatitude();
        double lng1 = myLocation.getLongitude();
        double lat2 = loc.getLatitude();
        double lng2 = loc.getLongitude();

        double earthRadius = 6371;

        // spherical law of cosines
        double a = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.cos(Math.toRadians(lng2 - lng1));
        // Radius times central angle: points one degree of latitude apart give a = cos(1°), acos =
        // 0.01745 rad, 6371 × 0.01745 ≈ 111.2, truncated to 111.
        double dist = earthRadius * Math.acos(a);

        return (int) dist;
    }
}
