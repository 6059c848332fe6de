/*
 * Shows and persists a search location as lat/lon floats in SharedPreferences, under keys that
 * start with "searchLocation". A location of (0, 0) means none was chosen. In that case the
 * "current location" text is shown and the name of the device's last known position is looked up
 * and appended. Otherwise the stored name is shown, or the raw coordinates while a missing name is
 * fetched. Tapping the text opens the source chooser in a PanelSwitchingActivity. Preferences,
 * activity and view are held weakly; late callbacks find them gone and either log or drop the
 * result.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.util.location.LocationNameFetcher;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;

import java.lang.ref.WeakReference;

public class EditLocation extends EditProfileItem {
    /**
     * Together with lon, 0 in both means no chosen location.
     */
    private float lat;
    private float lon;
    /**
     * Filled from resources in adaptView, so it stays empty if setLocation runs before any view is
     * bound.
     */
    private String currentLocationString = "";
    private String locationName;
    private WeakReference<SharedPreferences> preferences;
    private WeakReference<Activity> activity;
    /**
     * Null until adaptView runs, which both setLocationName overloads check.
     */
    private WeakReference<View> weakView;

    public EditLocation(Activity activity, SharedPreferences preferences) {
        this.preferences = new WeakReference<SharedPreferences>(preferences);
        this.activity = new WeakReference<Activity>(activity);
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_location;
    }

    @Override
    public void adaptView(View view) {
        // Loads the saved values first, so the branches below decide on the stored coordinates.
        doLoad();

        this.weakView = new WeakReference<>(view);

        if (activity.get() != null) {
            currentLocationString = activity.get().getResources().getString(R.string.current_location);
        }

        boolean userLocationIsEmpty = false;

        if ((lat == 0) && (lon == 0)) {
            userLocationIsEmpty = true;
        }

        final TextView locationText = (TextView) view.findViewById(R.id.edit_profile_location_textView);

        if (userLocationIsEmpty) {
            if (activity.get() != null) {
                // The listener gets the cached fix before the call returns and looks up its name.
                LocationProviderWithSingleUpdate.getBestLastKnownLocation(activity.get(), new LocationProviderWithSingleUpdate.Listener() {
                    @Override
                    public void updateLocation(Location location) {
                        if (location != null) {
                            fetchLocationName((float) location.getLatitude(), (float) location.getLongitude());
                        }
                    }
                });
            }

            locationText.setText(currentLocationString);
        } else {
            String locationText1;
            if ((locationName == null) || (locationName.isEmpty())) {
                // Falls back to float concatenation, e.g. "52.5, 13.4".
                locationText1 = "" + lat + ", " + lon;
            } else {
                locationText1 = locationName;
            }

            locationText.setText(locationText1);
        }

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also false when the activity has been collected, because the weak reference then
                // yields null.
                if (activity.get() instanceof PanelSwitchingActivity) {
                    EditLocationChooseSourceFragment fragment = EditLocationChooseSourceFragment.newInstance();
                    ((PanelSwitchingActivity) activity.get()).getPanelFragmentSwitcher().switchPanelToFragment(fragment);
                }
            }
        });
    }

    /**
     * Names the stored coordinates and replaces the whole text with the name; a null result shows
     * the "current location" resource.
     */
    private void fetchLocationName() {
        LocationNameFetcher fetcher = new LocationNameFetcher();
        fetcher.fetchLocationName(lat, lon, false, new LocationNameFetcher.Listener() {
            @Override
            public void didFetchLocationName(String name) {
                if (name != null) {
                    locationName = name;
                    setLocationName(name);
                } else {
                    setLocationName(R.string.current_location);
                }
            }
        });
    }

    /**
     * Names the device's position without changing lat/lon and shows "current location - name".
     * Any failure, such as a view that is no longer there, is swallowed.
     */
    private void fetchLocationName(float lat, float lon) {
        LocationNameFetcher fetcher = new LocationNameFetcher();
        fetcher.fetchLocationName(lat, lon, false, new LocationNameFetcher.Listener() {
            @Override
            public void didFetchLocationName(String name) {
                if (name != null) {
                    locationName = name;
                    try {
                        ((TextView) weakView.get().findViewById(R.id.edit_profile_location_textView)).setText(currentLocationString + " - " + name);
                    } catch (Exception e) { }
                }
            }
        });
    }

    public void setLocation(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
        // Clears the old name so that neither the display nor doSave keeps a name belonging to the
        // earlier coordinates.
        locationName = "";

        // Passing (0, 0) switches back to the device's position, with the plain "current location"
        // text when no fix or activity is available.
        if ((lat == 0) && (lon == 0)) {
            if (activity.get() != null) {
                LocationProviderWithSingleUpdate.getBestLastKnownLocation(activity.get(), new LocationProviderWithSingleUpdate.Listener() {
                    @Override
                    public void updateLocation(Location location) {
                        if (location == null) {
                            setLocationName(currentLocationString);
                        } else {
                            fetchLocationName((float) location.getLatitude(), (float) location.getLongitude());
                        }
                    }
                });
            } else {
                setLocationName(currentLocationString);
            }
        } else {
            fetchLocationName();
        }
    }

    private void setLocationName(String name) {
        if ((weakView == null) || (weakView.get() == null)) {
            Log.e("JELLY_ERROR", "Location name view Lost");
        } else {
            ((TextView) weakView.get().findViewById(R.id.edit_profile_location_textView)).setText(name);
        }
    }

    private void setLocationName(int stringResource) {
        if ((weakView == null) || (weakView.get() == null)) {
            Log.e("JELLY_ERROR", "Location name view Lost");
        } else {
            ((TextView) weakView.get().findViewById(R.id.edit_profile_location_textView)).setText(stringResource);
        }

    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    protected void doSave() {
        if ((preferences == null) || (preferences.get() == null)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.get().edit();

        // Keys are the prefix plus a suffix, e.g. "searchLocationlat"; apply commits
        // asynchronously.
        editor.putFloat(getKey() + "lat", lat);
        editor.putFloat(getKey() + "lon", lon);
        editor.putString(getKey() + "locationName", locationName);

        editor.apply();
    }

    protected void doLoad() {
        if ((preferences == null) || (preferences.get() == null)) {
            return;
        }

        // Missing keys read as 0 and "", which is the same as having no chosen location.
        lat = preferences.get().getFloat(getKey() + "lat", 0f);
        lon = preferences.get().getFloat(getKey() + "lon", 0f);
        locationName = preferences.get().getString(getKey() + "locationName", "");

        // Starts a name lookup only for real coordinates whose name was never saved.
        if ((locationName.isEmpty()) && (!((lat == 0) && (lon == 0)))) {
            fetchLocationName();
        }
    }

    /**
     * All three preference keys are built from this prefix.
     */
    protected String getKey() {
        return "searchLocation";
    }
}
