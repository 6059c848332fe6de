/*
 * Holds the search location as a latitude/longitude pair plus a resolved place name, saved to
 * shared preferences under keys built from the item key. Both coordinates at 0 mean "use the
 * current location": adaptView and setLocation then ask for the best last known fix and show the
 * current-location label, later followed by the fetched place name. For any other pair the name is
 * fetched asynchronously and written into the view only if the coordinates have not changed in the
 * meantime. The view and activity are held through weak references so that pending callbacks do
 * not keep the screen alive.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.util.location.LocationNameFetcher;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocation extends SearchOptionsItem {

    /**
     * Latitude of the chosen point; together with lon, 0 and 0 is the marker for current-location
     * mode rather than a fixed point.
     */
    private float lat;
    private float lon;
    /**
     * Resolved name for the stored coordinates; empty until a name fetch succeeds, and reset to
     * empty by setLocation.
     */
    private String locationName;

    /**
     * Localized current-location label, set in adaptView and reused by the callbacks that relabel
     * the view.
     */
    private String currentLocationString = "";
    private WeakReference<View> weakView;
    private WeakReference<Activity> weakActivity;

    /**
     * Passed to the source chooser; when true, the search options menu item is triggered again
     * after a choice.
     */
    private Boolean showSearch = true;

    public Boolean getShowSearch() {
        return showSearch;
    }

    public void setShowSearch(Boolean showSearch) {
        this.showSearch = showSearch;
    }

    @Override
    public void adaptView(final Activity activity, View view) {
        this.weakView = new WeakReference<>(view);
        this.weakActivity = new WeakReference<>(activity);
        currentLocationString = activity.getResources().getString(R.string.current_location);

        // Both coordinates at 0 select current-location mode; any other pair is treated as a fixed
        // point.
        final boolean shouldUpdateLocation = lat == 0 && lon == 0;

        final TextView textView = (TextView) view.findViewById(R.id.search_options_location_textView);
        if (shouldUpdateLocation) {
            // The listener gets the last known fix before the call returns and resolves its name.
            LocationProviderWithSingleUpdate.getBestLastKnownLocation(activity, new LocationProviderWithSingleUpdate.Listener() {
                @Override
                public void updateLocation(Location location) {
                    // The label is shown first, and the place name is appended once
                    // fetchLocationName resolves it; with no fix only the label remains.
                    textView.setText(currentLocationString);
                    if (location != null) {
                        fetchLocationName((float) location.getLatitude(), (float) location.getLongitude());
                    }
                }
            });

            textView.setText(currentLocationString);
        } else {
            // A fixed point shows its name, or the raw floats such as "52.5, 13.4" while no name
            // is known.
            String textToShow = locationName != null && !locationName.isEmpty() ? locationName : lat + ", " + lon;
            textView.setText(textToShow);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only from activities that can switch panels; anywhere else the
                // tap does nothing.
                if (activity instanceof PanelSwitchingActivity) {
                    SearchLocationChooseSourceFragment fragment = SearchLocationChooseSourceFragment.newInstance(showSearch);
                    ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(fragment);
                }
            }
        });
    }

    @Override
    protected void doLoad(SharedPreferences preferences) {
        // Keys are the item key plus a suffix, e.g. "searchLocationlat"; missing values fall back
        // to 0, which means current-location mode.
        lat = preferences.getFloat(getKey() + "lat", 0);
        lon = preferences.getFloat(getKey() + "lon", 0);
        locationName = preferences.getString(getKey() + "locationName", "");

        // A fixed point saved without a name gets its name looked up again after loading.
        if (locationName.isEmpty() && (lat != 0 || lon != 0)) {
            fetchLocationName();
        }
    }

    @Override
    public void load(JSONObject params) {

    }

    @Override
    protected void doSave(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(getKey() + "lat", lat);
        editor.putFloat(getKey() + "lon", lon);
        // The name is saved too, so the next load can skip the lookup.
        editor.putString(getKey() + "locationName", locationName);
        editor.apply();
    }

    @Override
    public void save(JSONObject params) throws JSONException {

    }

    /**
     * Resolves the name of the stored fixed point. The coordinates are captured when the request
     * starts and compared in the callback, so a reply for a point that was replaced in the
     * meantime is dropped.
     */
    private void fetchLocationName() {
        final float lat = this.lat;
        final float lon = this.lon;
        (new LocationNameFetcher()).fetchLocationName(lat, lon, false, new LocationNameFetcher.Listener() {
            @Override
            public void didFetchLocationName(String name) {
                if (name != null && SearchLocation.this.lat == lat && SearchLocation.this.lon == lon) {
                    locationName = name;

                    // Any failure to reach the view, such as a cleared weak reference, is ignored;
                    // the name is still kept in the field.
                    try {
                        TextView textView = (TextView) weakView.get().findViewById(R.id.search_options_location_textView);
                        textView.setText(name);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Resolves the name of a device fix. The reply is applied only while the item is still in
     * current-location mode (0,0), and is shown after the label as "label - name".
     */
    private void fetchLocationName(final float lat, final float lon) {
        (new LocationNameFetcher()).fetchLocationName(lat, lon, false, new LocationNameFetcher.Listener() {
            @Override
            public void didFetchLocationName(String name) {
                if (name != null && SearchLocation.this.lat == 0 && SearchLocation.this.lon == 0) {
                    locationName = name;

                    try {
                        TextView textView = (TextView) weakView.get().findViewById(R.id.search_options_location_textView);
                        String textToShow = currentLocationString + " - " + name;
                        textView.setText(textToShow);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Stores a newly chosen point and notifies the edit listener before any name lookup. Passing
     * 0,0 switches to current-location mode: with a live activity a fix is requested and named,
     * otherwise only the label is shown; any other pair has its name fetched.
     */
    public void setLocation(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
        // Cleared so the previous point's name is never shown or saved for the new one.
        locationName = "";
        notifyEdit();

        if (lat == 0f && lon == 0f) {
            // The activity may be gone, or adaptView may not have run yet, so both the reference
            // and its target are checked.
            if (weakActivity != null && weakActivity.get() != null) {
                LocationProviderWithSingleUpdate.getBestLastKnownLocation(weakActivity.get(), new LocationProviderWithSingleUpdate.Listener() {
                    @Override
                    public void updateLocation(Location location) {
                        if (location == null) {
                            if (weakView != null && weakView.get() != null) {
                                TextView textView = (TextView) weakView.get().findViewById(R.id.search_options_location_textView);
                                textView.setText(currentLocationString);
                            }
                        } else {
                            fetchLocationName((float) location.getLatitude(), (float) location.getLongitude());
                        }
                    }
                });
            } else {
                if (weakView != null && weakView.get() != null) {
                    TextView textView = (TextView) weakView.get().findViewById(R.id.search_options_location_textView);
                    textView.setText(currentLocationString);
                }
            }
        } else {
            fetchLocationName();
        }
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    @Override
    public int layoutID() {
        return R.layout.search_options_location;
    }

    @Override
    protected String getKey() {
        return "searchLocation";
    }
}
