/*
 * Lets the user move the selected pictures to another album through a dialog that lists the
 * destination albums, with the current album marked. Choosing any album other than the current one
 * moves the pictures locally at once, blocks other actions and starts MoveToTask. If the task
 * reports an exception, the pictures are moved back to the source album and an alert is shown.
 */
package com.obroria.jelly.photos.moveto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.obroria.jelly.R;
import com.obroria.jelly.photos.PhotoActionItem;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAlbumsHelper;
import com.obroria.jelly.util.dialog.CheckedOptionsArrayAdapter;

import java.util.ArrayList;

public class MoveToItem extends PhotoActionItem {

	@Override
	public String getName() {
		return activity.getString(R.string.move_to);
	}

	@Override
	public void doAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);

        int selectionSize = photoManager.getSelectedImages().size();
        // Album 0 is left out when moving the selection there would exceed its limit of 7 pictures
        boolean delayAlbum = photoManager.getAlbumID() != 0 && UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), 0).size() + selectionSize > 7;
		// For example, if album 0 holds 5 pictures and 3 are selected in album 1, then 5 + 3 = 8 >
		// 7, so album 0 is dropped and only albums 1 and 2 remain. When the current album is 0, it
		// is never dropped.
		final int[] albums = new int[UserPictureAlbumsHelper.ALBUM_NAMES.length - 1 - (delayAlbum ? 1 : 0)];
		int count = 0;
		if (!delayAlbum) {
			albums[count++] = 0;
		}
		albums[count++] = 1;
		albums[count++] = 2;


		final CheckedOptionsArrayAdapter adapter = new CheckedOptionsArrayAdapter(activity, R.layout.edit_profile_dialog_list_item);
		for (int album : albums) {
			adapter.add(activity.getString(UserPictureAlbumsHelper.ALBUM_NAMES[album]));
		}
		adapter.selectedString(activity.getString(UserPictureAlbumsHelper.ALBUM_NAMES[photoManager.getAlbumID()]));

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row position, and rows were added in albums order, so albums[which]
				// is the chosen album id; picking the current album does nothing.
				if (albums[which] != photoManager.getAlbumID()){
					doMoveTo(albums[which]);
				}
			}
		});

		AlertDialog alert = builder.show();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(alert.getWindow().getAttributes());
		// Sets the width to 320 density-independent pixels, for example 640 px at a density of
		// 2.0. The current attributes are copied first so only the width changes.
		params.width = (int) (320 * activity.getResources().getDisplayMetrics().density);
		alert.getWindow().setAttributes(params);
	}

	private void doMoveTo(final int albumID) {
		final ArrayList<UserPicture> imagesToMove = photoManager.getSelectedImages();
		// Captured before the task runs so the rollback returns the pictures to the album they
		// were taken from.
		final int sourceAlbumID = photoManager.getAlbumID();

		photoManager.getImages(albumId).removeAll(imagesToMove);
        UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), albumID).addAll(imagesToMove);

		photoManager.updateImages();

		photoManager.setBlockAllActions(true);
		MoveToTask mTT = new MoveToTask(activity, albumID, imagesToMove, new MoveToTask.Listener() {

			@Override
			public void moveToDone(Exception mE) {
				photoManager.setBlockAllActions(false);
				if (mE != null) {
                    UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), albumID).removeAll(imagesToMove);
                    UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), sourceAlbumID).addAll(imagesToMove);
					photoManager.updateImages();
					photoManager.showAlertForException(mE);
				}
			}
		});
		mTT.execute();
	}

	@Override
	public int getIcon() {
		return 0;
	}

}
