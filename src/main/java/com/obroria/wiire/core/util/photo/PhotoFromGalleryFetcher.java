/*
 * Picks an existing image through the system picker and passes the returned URI to the shared
 * pipeline. The picked content is never deleted.
 */
package com.obroria.wiire.core.util.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class PhotoFromGalleryFetcher extends PhotoFetcher {
    public PhotoFromGalleryFetcher(Activity activity, Listener listener) {
        super(activity, listener);
    }

    public PhotoFromGalleryFetcher(Fragment fragment, Listener listener) {
        super(fragment, listener);
    }

    @Override
    protected Intent getIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                // On success with a null URI, neither uriSelected nor fail is called.
                Uri uri = data.getData();

                if (uri != null) {
                    uriSelected(uri);
                }
            } else {
                fail();
            }
        }
    }

    @Override
    protected int getDefaultRequestCode() {
        // It differs from the camera fetcher's 1888, so one host can tell the two results apart.
        return 1889;
    }

    @Override
    protected boolean shouldDeleteUri() {
        return false;
    }
}
