/*
 * Moves the one selected picture to the front of album 0. The in-memory album lists are changed
 * first so the view updates at once, then MoveToTask saves the new order of album 0. If the task
 * reports an error, the local change is rolled back and the error is shown.
 */
package com.obroria.jelly.photos.setasprofile;

import com.obroria.jelly.R;
import com.obroria.jelly.photos.PhotoActionItem;
import com.obroria.jelly.photos.moveto.MoveToTask;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAlbumsHelper;

import java.util.ArrayList;

public class SetAsProfileItem extends PhotoActionItem {

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.set_as_profile);
    }

    @Override
    public void doAction() {
        final ArrayList<UserPicture> selectedImages = photoManager.getSelectedImages();
        // Nothing happens unless exactly one image is selected, so an empty or multiple selection
        // is ignored.
        if (selectedImages.size() == 1) {
            final UserPicture picture = selectedImages.get(0);
            final int sourceAlbum = photoManager.getAlbumID();
            UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), sourceAlbum).remove(picture);
            final ArrayList<UserPicture> pictures = UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), 0);
            pictures.add(0, picture);
            photoManager.updateImages();
            // The task gets the whole reordered album 0 list, with the picture at index 0, not
            // just the single picture.
            new MoveToTask(activity, 0, pictures, new MoveToTask.Listener() {
                @Override
                public void moveToDone(Exception exception) {
                    // On failure the picture is removed from album 0 and appended to the end of
                    // the source album before the view refreshes.
                    if (exception != null) {
                        UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), 0).remove(picture);
                        UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), sourceAlbum).add(picture);
                        photoManager.updateImages();
                        photoManager.showAlertForException(exception);
                    }
                }
            }).execute();
        }
    }
}
