/*
 * A panel that lets the user set the search location either from the device's current position or
 * from a point picked in a map activity. Each button first plays a scale animation, then posts its
 * action on Jelly.handler after the delay that animation returns. The current-location path checks
 * fine-location permission, asks a PermissionRequestActivity host for it if needed, then hides the
 * panel and calls afterAutomaticAction. The map path starts LocationShareActivity for a result:
 * onActivityResult only stores the returned CameraPosition, and the next onResume hides the panel,
 * applies it through afterSelectAction and clears it. The panel is shown and hidden by fading
 * panel_container's alpha.
 */
package com.obroria.jelly.searchoptions.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.menu.items.SearchOptionsMenuItem;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.blur.BlurPanelFragment;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;
import com.obroria.wiire.core.location.LocationShareActivity;

import java.lang.ref.WeakReference;

/**
 * Lets the user choose between the current location and a location picked on a map.
 */
public class LocationChooseSourceFragment extends BlurPanelFragment{

    /**
     * Argument key with the same text as the literal read in onCreateView.
     */
    public static final String SHOW_SEARCH = "showSearch";

    /**
     * Fade length in milliseconds; doShow and doHide pass it to the animator and also return it.
     */
    public static final int SHOW_TRANSITION_DURATION = 300;

    /**
     * Request code used by every launch path of the map activity and checked in onActivityResult.
     */
    private static final int LOCATION_SHARE_ACTIVITY_KEY = 56577;


    /**
     * Defaults only; onCreateView replaces all three from the arguments, so a host can supply its
     * own layout and button ids.
     */
    private int viewResId = R.layout.search_options_location_choose_source;
    private int currentLocationResId = R.id.search_options_location_choose_current_location;
    private int userLocationResId = R.id.search_options_location_choose_user_defined_location;

    protected Boolean showSearch = true;

    /**
     * Pick returned by the map activity, held from onActivityResult until the next onResume; null
     * means nothing is pending.
     */
    private CameraPosition cameraPosition;

    /**
     * onLocationSelected callback listener
     */
    protected OnLocationSelectedListener mCallback;
    /**
     * Weak, so the delayed runnables can reach the host without keeping it from being collected.
     */
    private WeakReference<Activity> wActivity;

    /**
     * Implemented by the hosting activity to act as the location selection callback.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(float lat, float lon);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        wActivity = new WeakReference<Activity>(activity);

        try {
            // A host that does not implement the listener leaves mCallback null instead of failing
            // the attach.
            mCallback = (OnLocationSelectedListener) activity;
        } catch (ClassCastException e) {
            mCallback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with an arguments Bundle; each missing key falls back to
        // the default given here.
        viewResId = getArguments().getInt("viewResId", R.layout.search_options_location_choose_source);
        currentLocationResId = getArguments().getInt("currentLocationResId", R.id.search_options_location_choose_current_location);
        userLocationResId = getArguments().getInt("userLocationResId", R.id.search_options_location_choose_user_defined_location);

        showSearch = getArguments().getBoolean("showSearch", true);

        return inflater.inflate(viewResId, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The panel starts fully transparent so doShow can fade it in to alpha 1.
        view.findViewById(R.id.panel_container).setAlpha(0);

        final View currentLocation = view.findViewById(currentLocationResId);
        /*
         * User clicked on Current Selection
         */
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Scale and do action
                int delay = ButtonAnimatorUtil.scaleUpAndBack(currentLocation);
                // Runs only after the delay returned by scaleUpAndBack, so the action follows the
                // button animation.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The host may be gone by the time the delayed runnable fires.
                        if(wActivity == null  || wActivity.get() == null){
                            return;
                        }

                        // Use the current location right away if permission is already granted
                        if (ContextCompat.checkSelfPermission(wActivity.get(),
                                android.Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                            // Back
                            hide();
                            // Same hide-then-act order as the permission callback below.
                            afterAutomaticAction();

                        } else {

                            // Without permission, a host that is not a PermissionRequestActivity
                            // gets no request, so the click has no further effect.
                            if(wActivity.get() instanceof LocationProviderWithSingleUpdate.PermissionRequestActivity) {
                                ((LocationProviderWithSingleUpdate.PermissionRequestActivity) wActivity.get()).setRequestLocationPermission(
                                        new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                                            @Override
                                            public void locationGranted() {
                                                // Called once the host reports permission granted,
                                                // doing what the granted branch does directly.
                                                hide();
                                                afterAutomaticAction();
                                            }
                                        });
                            }

                        }

                    }
                }, delay);

            }
        });

        /*
         * Select your own location
         */
        final View userDefinedLocation = view.findViewById(userLocationResId);
        userDefinedLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Scale and do action
                int delay = ButtonAnimatorUtil.scaleUpAndBack(userDefinedLocation);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Prefers the weakly held activity and falls back to getContext() only
                        // while the fragment is added; context can still end up null.
                        Context context = null;
                        if (wActivity != null && wActivity.get() != null) {
                            context = wActivity.get();
                        }

                        if (context == null && isAdded()) {
                            context = getContext();
                        }

                        Intent shareLocationIntent = new Intent(context, LocationShareActivity.class);

                        shareLocationIntent.putExtra("titleId", R.string.select_location);
                        shareLocationIntent.putExtra("shareIconId", R.drawable.checkmark_ico);
                        // The map opens centred on the location currently in the search options,
                        // at zoom 11.
                        shareLocationIntent.putExtra("lat", Jelly.searchOptions().getLocation().getLat());
                        shareLocationIntent.putExtra("lon", Jelly.searchOptions().getLocation().getLon());
                        shareLocationIntent.putExtra("zoomLevel", 11);

                        // start by fragment
                        if (isAdded()) {
                            // Started from the fragment, the result comes back to this fragment's
                            // onActivityResult; the two fallbacks start from the activity, so the
                            // result goes to the activity instead.
                            startActivityForResult(shareLocationIntent, LOCATION_SHARE_ACTIVITY_KEY);
                        } else if (getActivity() != null) {
                            getActivity().startActivityForResult(shareLocationIntent, LOCATION_SHARE_ACTIVITY_KEY);
                        } else if (wActivity.get() != null) {
                            wActivity.get().startActivityForResult(shareLocationIntent, LOCATION_SHARE_ACTIVITY_KEY);
                        }
                    }
                }, delay);

            }
        });


    }

    @Override
    public void onDetach() {
        // Drops the host reference once detached.
        mCallback = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pick is applied here rather than in onActivityResult, and cleared afterwards so a
        // later resume does not apply it again.
        if (cameraPosition != null) {
            //after selection we go back
            hide();

            afterSelectAction(cameraPosition);
            cameraPosition = null;
        }
    }

    /**
     * Action after the user picked a location on the map.
     */
    protected void afterSelectAction(CameraPosition cameraPosition) {
        //Select location
        SearchOptionsMenuItem p = new SearchOptionsMenuItem();
        // Calls the menu item's onClick with the host activity before storing the new location.
        p.onClick(getActivity());

        // The picked target's double latitude and longitude are narrowed to float.
        Jelly.searchOptions().getLocation().setLocation((float) cameraPosition.target.latitude, (float) cameraPosition.target.longitude);
    }

    /**
     * Action on user automatic selection.
     */
    protected void afterAutomaticAction() {
        //Select location
        SearchOptionsMenuItem p = new SearchOptionsMenuItem();
        p.onClick(getActivity());

        // Stores the location as 0,0.
        Jelly.searchOptions().getLocation().setLocation(0f, 0f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SHARE_ACTIVITY_KEY && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK reply to this request is kept; the "camera_position" extra is cast
            // to CameraPosition.
            cameraPosition = (CameraPosition) data.getExtras().get("camera_position");
        }
    }


    @Override
    protected int doHide() {
        // With no view there is nothing to fade, so 0 is returned; doShow has no such check and
        // needs the view.
        if(getView()!=null) {
            getView().findViewById(R.id.panel_container).animate().alpha(0f).setDuration(LocationChooseSourceFragment.SHOW_TRANSITION_DURATION);
            return LocationChooseSourceFragment.SHOW_TRANSITION_DURATION;
        }

        return 0;
    }

    @Override
    protected int doShow() {
        getView().findViewById(R.id.panel_container).animate().alpha(1f).setDuration(LocationChooseSourceFragment.SHOW_TRANSITION_DURATION);
        return LocationChooseSourceFragment.SHOW_TRANSITION_DURATION;
    }

    @Override
    protected int doShowBounce() {
        // No bounce animation, so no time is returned.
        return 0;
    }
}
