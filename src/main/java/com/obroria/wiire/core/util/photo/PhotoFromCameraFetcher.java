/*
 * Takes a photo with the camera app into a fresh JPEG in the app's external files directory,
 * shared through a FileProvider. The URI is stored in private preferences before launch. When the
 * result arrives it is read back and handed to uriSelected, or on cancel the file is deleted and
 * failure is reported. After a bitmap decode the temporary file is removed.
 */
package com.obroria.wiire.core.util.photo;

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
        // Failure is reported when no camera activity can handle the intent or the file cannot be
        // made, and no intent is returned.
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (imageFile != null) {
                // The authority must match a FileProvider declared as the package name plus
                // ".provider".
                Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                return intent;
            }
        }

        fail();

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == getRequestCode()) {
            SharedPreferences prefs = activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE);
            // The URI is read from preferences rather than from data, because the camera writes to
            // EXTRA_OUTPUT.
            Uri photoURI = Uri.parse(prefs.getString(CURRENT_PHOTO_URI_KEY, ""));

            if (resultCode == Activity.RESULT_OK) {
                uriSelected(photoURI);
            } else {
                // On cancel the file is found again by name in the same external files directory
                // where createImageFile put it.
                String fileName = photoURI.getLastPathSegment();
                if (fileName != null) {
                    File file = new File(activity.getExternalFilesDir(null), fileName);
                    file.delete();
                }
                fail();
            }
        }
    }

    @Override
    protected boolean shouldDeleteUri() {
        // The captured file is temporary, so it is removed once a bitmap has been decoded from it.
        return true;
    }

    private File createImageFile() throws IOException {
        // The timestamp gives each capture its own name. The file is not created here; the camera
        // app writes it through the URI.
        String imageFileName = "j_" + System.currentTimeMillis() + ".jpg";
        File storageDir = activity.getExternalFilesDir(null);
        File image = new File(storageDir, imageFileName);

        Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", image);

        // Remembered so the result can be found again in onActivityResult
        SharedPreferences prefs = activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE);
        prefs.edit().putString(CURRENT_PHOTO_URI_KEY, photoURI.toString()).apply();

        return image;
    }

    @Override
    protected int getDefaultRequestCode() {
        return 1888;
    }
}
