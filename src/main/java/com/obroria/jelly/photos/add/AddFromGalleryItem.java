/*
 * Adds a photo picked from the gallery. getIntent asks for any image with ACTION_PICK, and
 * onActivityResult sends the returned uri through uriSelected or uploads the uri the editor
 * returns.
 */
package com.obroria.jelly.photos.add;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;

public class AddFromGalleryItem extends AddPhotoItem {

    /**
     * These codes differ from the camera item's, so a result passed to both items is handled only
     * here.
     */
    private static final int GALLERY_REQUEST = 1887;
    private static final int GALLERY_EDIT_REQUEST = 1886;

    @Override
    public String getName() {
        return activity.getString(R.string.add_picture_from_gallery);
    }

    @Override
    public int getIcon() {
        return R.drawable.galleryplus_ico;
    }

    protected Intent getIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        return pickPhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits are compared for the editor's result, as in the camera item.
        int reqCode = (requestCode & 0xffff);
        if (requestCode == GALLERY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                // Gallery photos are checked for minimum width, and the picked file is never
                // deleted; a result without a uri is ignored.
                if (imageUri != null)
                    uriSelected(imageUri, "gallery", true, false);
            }
        } else if (reqCode == GALLERY_EDIT_REQUEST) {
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

    @Override
    protected int getRequestCode() {
        return GALLERY_REQUEST;
    }

    @Override
    protected int getEditRequestCode() {
        return GALLERY_EDIT_REQUEST;
    }
}
