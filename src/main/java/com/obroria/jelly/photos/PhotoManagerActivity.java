/*
 * Hosts the photo manager screen. On creation it builds a PhotoManager from the saved state, which
 * on first launch is seeded with the "album" intent extra. It then hangs a custom green action bar
 * controller on that manager and adds PhotoManagerFragment. The activity observes the manager and
 * rebuilds the options menu from its action-item wrappers whenever those change. It forwards its
 * own activity results and saved state to the manager, and child fragments reach the same instance
 * through getPhotoManager.
 */
package com.obroria.jelly.photos;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.obroria.jelly.BaseJellyActivity;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.wiire.core.menu.ActionBarMenuItem;

import java.util.ArrayList;

public class PhotoManagerActivity extends BaseJellyActivity
        implements PhotoManagerProvider, PhotoManager.Observer {

    private PhotoManager photoManager;
    private ArrayList<PhotoActionItemMenuWrapper> photoActionItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before savedInstanceState may be replaced below, so the fragment check still
        // reflects a real first launch.
        boolean isNew = savedInstanceState == null;
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null && intentExtras.containsKey("album")) {
            // On first launch a fresh Bundle carries the requested album as "selected_album_id",
            // so PhotoManager reads it like restored state; on recreation the saved bundle wins
            // and the extra is ignored.
            if (isNew) {
                savedInstanceState = new Bundle();
                savedInstanceState.putInt("selected_album_id", intentExtras.getInt("album"));
            }
        }
        // Must run before setupActionBar, which hands the photoManager field to the controller and
        // would pass null otherwise.
        setupPhotosProvider(savedInstanceState);
        setupActionBar(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (isNew) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_container, new PhotoManagerFragment());
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of a request a fragment started (its index in the upper 16 bits) was already
        // handed to that fragment's own items by super; handing it on as well uploaded an edited
        // photo twice.
        if ((requestCode & 0xffff0000) == 0) {
            photoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Fetched lazily when the menu is prepared before any observer update has filled the list.
        if (photoActionItems == null) {
            photoActionItems = photoManager.getValidMenuItems();
        }
        // Cleared first so items from an earlier pass that are no longer valid do not linger.
        menu.clear();
        if (photoActionItems != null) {
            for (PhotoActionItemMenuWrapper wrapper : photoActionItems) {
                wrapper.addToMenu(menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every wrapper whose id matches the chosen item runs its action, and the selection is
        // always reported as consumed.
        for (ActionBarMenuItem actionItem : photoActionItems) {
            if (actionItem.getItemID() == item.getItemId()) {
                actionItem.doAction();
            }
        }
        return true;
    }

    private void setupActionBar(Bundle savedInstanceState) {
        getSupportActionBar().setCustomView(R.layout.photo_manager_actionbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.jelly_green)));

        // The controller is not kept in a field.
        new PhotoManagerActionBarController(this, getSupportActionBar().getCustomView(),
                photoManager);
    }

    private void setupPhotosProvider(Bundle savedInstanceState) {
        photoManager = new PhotoManager(this, savedInstanceState);
        photoManager.addObserver(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Jelly.onSaveInstanceState(outState);
        photoManager.onSaveInstanceState(outState);
    }

    @Override
    public PhotoManager getPhotoManager() {
        return photoManager;
    }

    @Override
    public void photoManagerUpdated() {
        ArrayList<PhotoActionItemMenuWrapper> newItems = photoManager.getValidMenuItems();
        // Items are compared by reference, position by position, so a new list of different
        // wrapper instances triggers a menu rebuild. For example, going from 2 items to 3 rebuilds
        // at once through the size check.
        if (photoActionItems == null || newItems.size() != photoActionItems.size()) {
            photoActionItems = newItems;
            invalidateOptionsMenu();
        } else {
            for (int i = 0; i < newItems.size(); i++) {
                if (newItems.get(i) != photoActionItems.get(i)) {
                    photoActionItems = newItems;
                    invalidateOptionsMenu();
                }
            }
        }
    }

    @Override
    public void photoManagerUpdatedSelections() {
        // Selection changes go through the same refresh, so the valid menu items are recomputed
        // for the new selection.
        photoManagerUpdated();
    }

    @Override
    protected void onReceiveMessage(int eventId, Bundle data) {

    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_main;
    }
}
