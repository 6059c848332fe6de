/*
 * Removes the selected entries from the Facebook picture list right away, then sends the remaining
 * list to the server and puts the old list back if the server refuses. The photo manager is told
 * of the change at once for the optimistic edit, and once more after a rollback.
 */
package com.obroria.jelly.photos.delete;

import com.obroria.jelly.R;
import com.obroria.jelly.photos.PhotoActionItem;
import com.obroria.jelly.photos.add.facebook.UpdateFacebookPicturesTask;

import java.util.ArrayList;

public class DeleteFacebookItem extends PhotoActionItem {

	@Override
	public String getName() {
		return activity.getString(R.string.delete);
	}

	@Override
	public void doAction() {
		final ArrayList<String> pictures = photoManager.getFacebookPictures();
		final ArrayList<String> oldPictures = new ArrayList<String>(pictures);
		final boolean[] selections = photoManager.getSelections();

		// Walks backwards so removing index i does not shift the indexes still to be checked;
		// selections must have at least as many entries as pictures.
		for (int i = pictures.size() - 1; i >= 0; i--) {
			if (selections[i]) {
				pictures.remove(i);
			}
		}

		UpdateFacebookPicturesTask task = new UpdateFacebookPicturesTask(pictures.toArray(new String[pictures.size()]), new UpdateFacebookPicturesTask.Listener() {

			@Override
			public void updateFacebookPicturesDone(int statusCode) {
				// Restore the previous list if the update did not succeed
				if (statusCode / 100 != 2) {
					pictures.clear();
					pictures.addAll(oldPictures);
					photoManager.didUpdateFacebookPhotos();
				}
			}
		});
		task.execute();
		photoManager.didUpdateFacebookPhotos();
	}

	@Override
	public int getIcon() {
		return R.drawable.trashcan_ico;
	}

}
