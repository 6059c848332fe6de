package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the Google Geocoding web service (maps.googleapis.com/maps/api/geocode/json)
 * over the small gazetteer stubs/server/external/gazetteer.json. "address" (or "latlng") given as
 * "lat,lng" answers the nearest place; any other address answers the places whose name, region
 * or country holds it. Each result has the place's locality, first-level region and country as
 * address components.
 */
final class GeocodingApi {
    private final List<JsonObject> places = new ArrayList<>();

    GeocodingApi(JsonObject gazetteer) {
        for (JsonElement p : gazetteer.getAsJsonArray("places")) places.add(p.getAsJsonObject());
    }

    void handle(Call call) throws IOException {
        if (!call.path.equals("/maps/api/geocode/json")) {
            call.send(404, null);
            return;
        }
        // The request's key, language and other parameters are ignored in this stub, whereas the
        // Google service requires an API key and localizes names by the language parameter.
        String address = call.query.containsKey("latlng") ? call.query.get("latlng") : call.query.getOrDefault("address", "");
        List<JsonObject> found = new ArrayList<>();
        double[] point = point(address);
        if (point != null) {
            // A coordinate query answers only the single nearest gazetteer place, whereas Google's
            // reverse geocoding usually returns several results, from street address up to
            // country.
            JsonObject nearest = nearest(point[0], point[1]);
            if (nearest != null) found.add(nearest);
        } else if (!address.trim().isEmpty()) {
            String a = address.trim().toLowerCase(Locale.ROOT);
            for (JsonObject p : places) {
                String text = (p.get("name").getAsString() + ", " + p.get("region").getAsString() + ", "
                        + p.get("country").getAsString()).toLowerCase(Locale.ROOT);
                if (text.contains(a)) found.add(p);
            }
        }
        JsonArray results = new JsonArray();
        for (JsonObject p : found) results.add(result(p));
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", address.trim().isEmpty() ? "INVALID_REQUEST" : found.isEmpty() ? "ZERO_RESULTS" : "OK");
        call.send(200, answer);
    }

    /** The gazetteer's place nearest to lat, lng (null when it has none). */
    JsonObject nearest(double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject p : places) {
            double d = distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    private static JsonObject result(JsonObject p) {
        JsonArray components = new JsonArray();
        components.add(component(p.get("name").getAsString(), p.get("name").getAsString(), "locality"));
        components.add(component(p.get("region").getAsString(), p.get("regionCode").getAsString(), "administrative_area_level_1"));
        components.add(component(p.get("country").getAsString(), p.get("countryCode").getAsString(), "country"));
        JsonObject location = new JsonObject();
        location.add("lat", p.get("lat"));
        location.add("lng", p.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        // Results in this stub carry no place_id, and their geometry has no location_type or
        // viewport, all of which Google's results include.
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", p.get("name").getAsString() + ", " + p.get("regionCode").getAsString()
                + ", " + p.get("country").getAsString());
        result.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add("locality");
        types.add("political");
        result.add("types", types);
        return result;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        c.add("types", types);
        return c;
    }

    /** "lat,lng" as two numbers in range, else null. */
    private static double[] point(String address) {
        String[] parts = address.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
