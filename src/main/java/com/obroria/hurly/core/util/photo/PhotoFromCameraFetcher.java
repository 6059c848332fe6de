/*
 * Takes a new photo with the system camera, writing it to a file in the app's external files
 * directory that is shared through a FileProvider. getIntent creates the file and stores its
 * content Uri in the add_from_camera preferences before the camera starts, and onActivityResult
 * reads it back from there. A cancelled capture deletes that Uri and reports failure. A successful
 * capture is passed on, and because shouldDeleteUri is true, the file is removed once a bitmap
 * fetch has decoded it.
 */
package com.obroria.hurly.core.util.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class PhotoFromCameraFetcher extends PhotoFetcher {

    private static final String CURRENT_PHOTO_URI_KEY = "current_photo_uri";

    public PhotoFromCameraFetcher(Activity activity, Listener listener) {
        super(activity, listener);
    }

    public PhotoFromCameraFetcher(Fragment fragment, Listener listener) {
        super(fragment, listener);
    }

    @Override
    protected Intent getIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager packageManager = activity.getPackageManager();

        // Fails at once and returns null when no camera app resolves the intent or the file cannot
        // be created, so startIntent launches nothing.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (photoFile != null) {
                // The authority must match a FileProvider declared for this package under the
                // .provider suffix, the same one used when the Uri was saved.
                Uri photoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                return intent;
            }
        }

        fail();

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri = null;

        if (requestCode == getRequestCode()) {
            // The Uri comes from preferences rather than from data, because createImageFile stored
            // it there before the capture.
            SharedPreferences sharedPrefs = activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE);
            imageUri = Uri.parse(sharedPrefs.getString(CURRENT_PHOTO_URI_KEY, ""));
            if (resultCode == Activity.RESULT_OK) {
                uriSelected(imageUri);
            }
            else {
                activity.getContentResolver().delete(imageUri, null, null);
                fail();
            }
        }

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "j_" + System.currentTimeMillis() + ".jpg";
        File storageDir = activity.getExternalFilesDir(null);

        File image = new File(storageDir, imageFileName);

        SharedPreferences sharedPrefs = activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(CURRENT_PHOTO_URI_KEY, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", image).toString()).apply();
        return image;
    }

    @Override
    protected int getDefaultRequestCode() {
        return 1888;
    }

    @Override
    protected boolean shouldDeleteUri() {
        return true;
    }
}
