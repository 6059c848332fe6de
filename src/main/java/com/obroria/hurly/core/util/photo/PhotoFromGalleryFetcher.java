/*
 * Lets the user pick an existing image with ACTION_PICK, limited to image types, and passes the
 * chosen Uri on without deleting it.
 */
package com.obroria.hurly.core.util.photo;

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
        Uri imageUri = null;

        if (requestCode == getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result without a Uri reports neither a Uri nor a failure.
                imageUri = data.getData();
                if (imageUri != null) {
                    uriSelected(imageUri);
                }
            }
            else {
                fail();
            }
        }
    }

    @Override
    protected int getDefaultRequestCode() {
        return 1889;
    }

    @Override
    protected boolean shouldDeleteUri() {
        return false;
    }

}
