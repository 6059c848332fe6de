/*
 * Hosts the full-screen map where the user picks a location, and returns it as a CameraPosition
 * under "camera_position". Optional extras set the title, share icon, start coordinates and zoom,
 * and LocationShareMapFragment reads the start coordinates back through getStartLat and
 * getStartLon. The home button cancels, and the share menu item finishes with RESULT_OK only when
 * the map fragment can report a camera position.
 */
package com.obroria.wiire.core.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.obroria.wiire.core.R;

/*
    Location sharing activity.
    Return location with an Intent including "camera_position" as current camera with the mark on the center of it.
 */

public class LocationShareActivity extends AppCompatActivity {
    private float startLat;
    private float startLon;
    private int zoomLevel;
    private int titleId = R.string.w_location_share_title;
    private int shareIconId = R.drawable.w_send_ico;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Failures while initialising the maps library are ignored.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            titleId = bundle.getInt("titleId", titleId);
            shareIconId = bundle.getInt("shareIconId", shareIconId);
            // Missing coordinates default to 0, and the map fragment treats 0, 0 as no start
            // point.
            startLat = bundle.getFloat("lat", 0);
            startLon = bundle.getFloat("lon", 0);
            // 16 matches LocationShareMapFragment.DEFAULT_ZOOM_LEVEL.
            zoomLevel = bundle.getInt("zoomLevel", 16);
        } else {
            zoomLevel = 16;
        }

        setContentView(R.layout.w_location);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.w_jelly_green)));
        getSupportActionBar().setTitle(titleId);

        // The w_location layout must declare a LocationShareMapFragment with id map, or this cast
        // or the call below fails.
        LocationShareMapFragment mapFragment = (LocationShareMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // This runs before the map is ready. With no location known yet, the fragment shows the
        // mock point at MOCK_ZOOM_LEVEL and keeps this zoom for the real location.
        mapFragment.setZoomLevel(zoomLevel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, R.id.w_location_share_share, 0, getString(R.string.w_location_share_share));
        menuItem.setIcon(shareIconId);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (item.getItemId() == R.id.w_location_share_share) {
            LocationShareMapFragment mapFragment = (LocationShareMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // Re-applying the zoom moves the camera again to the fragment's current location at
            // this zoom before the position is read.
            mapFragment.setZoomLevel(zoomLevel);

            CameraPosition currentCameraPosition = mapFragment.getCurrentCameraPosition();
            // This is null while the map is not ready, and the activity then stays open.
            if (currentCameraPosition != null) {
                Intent intent = new Intent();
                intent.putExtra("camera_position", currentCameraPosition);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        // Every item falls through to the superclass, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    public float getStartLat() {
        return startLat;
    }

    public float getStartLon() {
        return startLon;
    }
}
