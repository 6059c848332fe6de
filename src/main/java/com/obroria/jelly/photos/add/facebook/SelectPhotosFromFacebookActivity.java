/*
 * Shows the user's Facebook photos in a paged grid of 6 rows by 3 columns and returns the chosen
 * ids. Ids passed in the "ids" extra are filtered out of what is shown. didFetchPhotos appends
 * each batch to the photos list, which the pager adapter shares, then builds or refreshes the
 * pager. Fetching continues until two pages' worth is loaded, and again as the user pages forward.
 * The done menu item returns the incoming ids plus the newly selected ones as a String array under
 * "ids".
 */
package com.obroria.jelly.photos.add.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.user.facebook.FacebookPhoto;
import com.obroria.jelly.user.facebook.FacebookPhotosFetcher;
import com.obroria.jelly.util.transformers.DimParallaxTransformer;

import java.util.ArrayList;

public class SelectPhotosFromFacebookActivity extends FragmentActivity implements FacebookPhotosFetcher.Listener {

    private static final int NUM_ROWS = 6;
    private static final int NUM_COLUMNS = 3;
    private FacebookPhotosFetcher facebookPhotosFetcher;
    private SelectPhotosFromFacebookPagerAdapter adapter;
    private ArrayList<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();
    private ArrayList<String> ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photos_from_facebook);

        ids = getIntent().getExtras().getStringArrayList("ids");
        // Each fetch asks for one page's worth, 6 × 3 = 18 photos.
        facebookPhotosFetcher = new FacebookPhotosFetcher(NUM_ROWS * NUM_COLUMNS, new FacebookPhotosFetcher.Filter() {
            @Override
            public boolean shouldShowPhoto(String photoId) {
                return !ids.contains(photoId);
            }
        }, this);
        facebookPhotosFetcher.fetchFotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 1 is what onOptionsItemSelected checks for to detect the done button.
        MenuItem kk = menu.add(0, 1, 0, R.string.done);
        kk.setIcon(R.drawable.ok_check).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // doneButton pressed
        if (id == 1) {
            doneButtonPressed();
        }
        return true;
    }

    private void setupViewPagerForFacebookPhotos(final ArrayList<FacebookPhoto> photos) {
        // The adapter keeps a reference to the same photos list, so later batches only need
        // notifyDataSetChanged, which also extends its selection flags.
        if (adapter == null) {
            ViewPager pager = (ViewPager) findViewById(R.id.select_photos_from_facebook_pager);
            adapter = new SelectPhotosFromFacebookPagerAdapter(photos, NUM_COLUMNS, NUM_ROWS);
            pager.setAdapter(adapter);
            pager.setPageTransformer(false, new DimParallaxTransformer());
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Fetches when fewer photos are loaded than pages up to and including the next
                    // one need; for example, selecting page 1 with 40 photos gives 40 < 3 × 18 =
                    // 54, so another batch is requested.
                    if (photos.size() < (i + 2) * NUM_ROWS * NUM_COLUMNS) {
                        facebookPhotosFetcher.fetchFotos();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void doneButtonPressed() {
        try {
            // Selection index i lines up with photos index i because the adapter adds one flag for
            // each appended photo, in order.
            ArrayList<Boolean> selections = adapter.getSelections();
            int length = selections.size();
            for (int i = 0; i < length; ++i) {
                if (selections.get(i)) {
                    // New selections are appended after the ids that came in, so the result holds
                    // both the old and the new picks.
                    ids.add(photos.get(i).id);
                }
            }

            Intent data = new Intent();
            data.putExtra("ids", ids.toArray(new String[ids.size()]));
            setResult(Activity.RESULT_OK, data);
        } catch (Exception e) {
            // Any exception, for example when done is pressed before the adapter exists, makes the
            // result RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void didFetchPhotos(ArrayList<FacebookPhoto> newPhotos) {
        photos.addAll(newPhotos);
        // An empty batch swaps the progress bar for the no-result view instead of building the
        // pager.
        if (newPhotos == null || newPhotos.size() == 0) {
            findViewById(R.id.select_photos_from_facebook_loading_progressbar).setVisibility(View.GONE);
            findViewById(R.id.select_photos_from_facebook_loading_no_result).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.select_photos_from_facebook_loading).setVisibility(View.GONE);
            setupViewPagerForFacebookPhotos(photos);
        }

        // Keeps fetching until at least two pages (36 photos) are loaded; for example, after a
        // first batch of 18, 18 < 36 triggers a second fetch.
        if (photos.size() < NUM_ROWS * NUM_COLUMNS * 2) {
            facebookPhotosFetcher.fetchFotos();
        }
    }
}
