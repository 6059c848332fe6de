/*
 * Turns a latitude/longitude into a place label or a country name and code by calling the Google
 * geocoding web service off the main thread. Each public method runs a blocking private fetch in
 * an AsyncTask's background step, which writes its result into instance fields, then reads those
 * fields in onPostExecute and hands them to the listener. Because results travel through shared
 * fields, a failed or empty fetch leaves whatever value an earlier fetch on the same instance
 * wrote, or null if none did, and overlapping calls on one instance can overwrite each other's
 * result.
 */
package com.obroria.jelly.util.location;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.jelly.Jelly;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationNameFetcher {

    public interface Listener {
        void didFetchLocationName(String locationName);
    }

    public interface CountryListener {
        void didFetchLocationNameCode(String name, String code);
    }

    /**
     * Matched with contains, and only the single character right after it is read as the level
     * number.
     */
    private static final String ADMINISTRATIVE_AREA_LEVEL_PREFIX = "administrative_area_level_";

    /**
     * Written by the background fetch and read by onPostExecute.
     */
    private String locationName;
    private String countryCode;
    private String countryName;

    /**
     * Defaults to stopping at the first locality component.
     */
    public void fetchLocationName(final float lat, final float lon, final Listener listener) {
        fetchLocationName(lat, lon, true, listener);
    }

    public void fetchLocationName(final float lat, final float lon, final Boolean getFirst, final Listener listener) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                fetchLocationName(lat, lon, getFirst);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the background fetch, so the listener sees the
                // field as that fetch left it.
                listener.didFetchLocationName(locationName);
            }
        }.execute();
    }

    public void fetchCountryCode(final double lat, final double lon, final CountryListener listener) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                fetchCountryCode(lat, lon);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                listener.didFetchLocationNameCode(countryName, countryCode);
            }
        }.execute();
    }

    private void fetchLocationName(float lat, float lon) {
        fetchLocationName(lat, lon, true);
    }

    private void fetchLocationName(float lat, float lon, Boolean getFirst) {
        // The coordinates go in the address parameter as "lat,lon" in Java's default number text.
        String requestURL = "https://maps.googleapis.com/maps/api/geocode/json?address=" + lat + "," + lon + "&sensor=false";
        Jelly.v("[LocationNameFetcher] fetching from " + requestURL);

        HttpGet request = new HttpGet(requestURL);
        HttpClient client = new DefaultHttpClient();
        try {
            // The Firebase Performance wrapper executes the request while recording it as a
            // network trace.
            HttpResponse response = FirebasePerfHttpClient.execute(client, request);
            String stringResponse = EntityUtils.toString(response.getEntity());
            Jelly.v("[LocationNameFetcher] response " + response.getStatusLine().getStatusCode() + " " + stringResponse);

            JSONObject jsonObject = new JSONObject(stringResponse);
            JSONArray results = jsonObject.getJSONArray("results");
            Jelly.v("[LocationNameFetcher] results " + results);

            int numberOfResults = results.length();
            boolean foundSuperLocality = false;
            String addressLocality = "";
            // Tracks the deepest administrative level seen so far; addressAreaLevelN holds that
            // level's short name.
            int maxAdminLevelFound = 0;
            String addressAreaLevelN = "";

            for (int resultIndex = 0; resultIndex < numberOfResults; resultIndex++) {
                if (foundSuperLocality) break;
                JSONObject result = results.getJSONObject(resultIndex);
                JSONArray addressComponents = result.optJSONArray("address_components");
                if (addressComponents == null) continue;

                int numberOfAddressAreas = addressComponents.length();
                for (int addressAreaIndex = 0; addressAreaIndex < numberOfAddressAreas; addressAreaIndex++) {
                    if (foundSuperLocality) break;
                    boolean foundAdministrativeLevel = false;
                    JSONObject addressArea = addressComponents.getJSONObject(addressAreaIndex);
                    JSONArray types = addressArea.optJSONArray("types");

                    if (types != null) {

                        int typesSize = types.length();
                        for (int typeIndex = 0; typeIndex < typesSize; typeIndex++) {
                            if (foundSuperLocality) break;
                            String type = types.getString(typeIndex);
                            if (type.equalsIgnoreCase("locality")) {
                                // With getFirst true this ends all three loops at once; with false
                                // the search continues and later localities overwrite
                                // addressLocality.
                                foundSuperLocality = getFirst;
                                addressLocality = addressArea.optString("long_name", "");
                            } else if (type.contains(ADMINISTRATIVE_AREA_LEVEL_PREFIX)) {
                                // A non-digit here throws, which the outer catch turns into an
                                // aborted parse with locationName unchanged.
                                int adminNumber = Integer.parseInt(type.charAt(ADMINISTRATIVE_AREA_LEVEL_PREFIX.length()) + "");
                                if (adminNumber > maxAdminLevelFound) {
                                    maxAdminLevelFound = adminNumber;
                                    addressAreaLevelN = addressArea.optString("short_name", "");
                                    foundAdministrativeLevel = true;
                                }
                            }
                        }
                    }

                    // Each locality component, or one that raised the admin level, replaces
                    // locationName with its long name, so the last such component before a stop
                    // wins.
                    if (foundSuperLocality || foundAdministrativeLevel) {
                        locationName = addressArea.optString("long_name", "");
                    }
                }

                // Checked after each result: once both parts exist the label becomes, e.g.,
                // locality "Town" and level-1 short name "ST" giving "Town, ST", and no later
                // result is read. With getFirst true and the locality listed before any admin
                // area, the loops stop before a short name is seen, and the label stays the
                // locality's long name alone.
                if (!addressLocality.isEmpty() && !addressAreaLevelN.isEmpty()) {
                    foundSuperLocality = true;
                    locationName = addressLocality + ", " + addressAreaLevelN;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the client's connections whether the request succeeded or failed.
            client.getConnectionManager().shutdown();
        }
    }

    private void fetchCountryCode(double lat, double lon) {
        String requestURL = "https://maps.googleapis.com/maps/api/geocode/json?address=" + lat + "," + lon + "&sensor=false";
        Jelly.v("[LocationNameFetcher] fetching from " + requestURL);

        HttpGet request = new HttpGet(requestURL);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = FirebasePerfHttpClient.execute(client, request);
            String stringResponse = EntityUtils.toString(response.getEntity());
            Jelly.v("[LocationNameFetcher] response " + response.getStatusLine().getStatusCode() + " " + stringResponse);

            JSONObject jsonObject = new JSONObject(stringResponse);
            JSONArray results = jsonObject.getJSONArray("results");
            Jelly.v("[LocationNameFetcher] results " + results);

            int numberOfResults = results.length();

            // No early exit: every country component in every result is read, so the last one
            // found sets both fields.
            for (int resultIndex = 0; resultIndex < numberOfResults; resultIndex++) {
                JSONObject result = results.getJSONObject(resultIndex);
                JSONArray addressComponents = result.optJSONArray("address_components");
                if (addressComponents == null) continue;

                int numberOfAddressAreas = addressComponents.length();
                for (int addressAreaIndex = 0; addressAreaIndex < numberOfAddressAreas; addressAreaIndex++) {
                    JSONObject addressArea = addressComponents.getJSONObject(addressAreaIndex);
                    JSONArray types = addressArea.optJSONArray("types");

                    if (types != null) {
                        int typesSize = types.length();
                        for (int typeIndex = 0; typeIndex < typesSize; typeIndex++) {
                            String type = types.getString(typeIndex);
                            if (type.equalsIgnoreCase("country")) {
                                countryCode = addressArea.optString("short_name", "");
                                countryName = addressArea.optString("long_name", "");
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

}
