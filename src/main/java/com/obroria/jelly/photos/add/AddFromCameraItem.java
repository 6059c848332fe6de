/*
 * Adds a photo taken with the device camera. doAction asks for camera permission and then hands
 * over to the inherited flow, which asks for storage permissions and launches the intent from
 * getIntent. getIntent has the camera write into a new file under external storage. Through
 * createImageFile it also saves that file's content uri in private preferences, where the result
 * handler reads it back. onActivityResult sends a kept photo to uriSelected or deletes the file on
 * cancel; the editor's result is uploaded.
 */
package com.obroria.jelly.photos.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.permissions.JellyPermissions;

import java.io.File;
import java.io.IOException;

public class AddFromCameraItem extends AddPhotoItem {

    /**
     * Request codes kept apart from the gallery item's, since the panels pass every result to both
     * items and each reacts only to its own.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int CAMERA_EDIT_REQUEST = 1889;
    private static final String CURRENT_PHOTO_URI_KEY = "current_photo_uri";

    @Override
    public String getName() {
        return activity.getString(R.string.add_picture_from_camera);
    }

    @Override
    public int getIcon() {
        return R.drawable.camplus_ico;
    }

    @Override
    public void doAction() {
        JellyPermissions.cameraPermisions(activity, new Runnable() {
            @Override
            public void run() {
                AddFromCameraItem.super.doAction();
            }
        });
    }

    protected Intent getIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = activity.getPackageManager();
        // If no app handles image capture, or the file cannot be made, the method returns null and
        // doAction launches nothing.
        if (packageManager != null && takePictureIntent.resolveActivity(packageManager) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                // The authority, package name plus ".provider", matches the one createImageFile
                // uses, so the stored uri names the file the camera writes.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile));
                return takePictureIntent;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps only the low 16 bits, so a code of 0x10000 + 1889 still matches the edit request.
        int reqCode = (requestCode & 0xffff);
        if (requestCode == CAMERA_REQUEST) {
            Uri imageUri = Uri.parse(activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE).getString(CURRENT_PHOTO_URI_KEY, ""));
            if (resultCode == Activity.RESULT_OK) {
                // Camera photos skip the minimum width check, and the file is deleted once its
                // bitmap has been read.
                uriSelected(imageUri, "camera", false, true);
            } else {
                activity.getContentResolver().delete(imageUri, null, null);
            }
        } else if (reqCode == CAMERA_EDIT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Uri image = data.getData();
                if (image != null)
                    uploadBitmap(image.toString());
            } else if (activity instanceof LoadingTogglerActivity) {
                // The editor was left without a photo: the overlay shown on selection goes.
                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
            }
        }
    }

    private File createImageFile() throws IOException {
        String imageFileName = "j_" + System.currentTimeMillis() + ".jpg";
        File storageDir = Environment.getExternalStorageDirectory();
        File image = new File(storageDir, imageFileName);
        activity.getSharedPreferences("add_from_camera", Context.MODE_PRIVATE).edit().putString(CURRENT_PHOTO_URI_KEY, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", image).toString()).apply();
        return image;
    }

    @Override
    protected int getRequestCode() {
        return CAMERA_REQUEST;
    }

    @Override
    protected int getEditRequestCode() {
        return CAMERA_EDIT_REQUEST;
    }
}
