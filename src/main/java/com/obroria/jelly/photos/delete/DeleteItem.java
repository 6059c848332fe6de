/*
 * Deletes the selected photos of an album through a confirm dialog and an undo bar. After the user
 * accepts, doDelete drops the pictures from the local album at once, blocks other actions and
 * hands a DeletePhotosToken to the undo manager. The manager then calls undo, which puts the
 * pictures back, or proceed, which starts DeletePhotosTask. deletePhotosDidFinish unblocks actions
 * and restores the pictures if the server call failed. The confirm dialog appears only when the
 * activity is a PanelSwitchingActivity, and the undo bar only when it is an UndoActivity.
 */
package com.obroria.jelly.photos.delete;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import com.obroria.jelly.R;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.photos.PhotoActionItem;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.jelly.util.undo.UndoActivity;
import com.obroria.jelly.util.undo.UndoTokenConsumer;

import java.util.ArrayList;

public class DeleteItem extends PhotoActionItem implements DeletePhotosTask.Listener, UndoTokenConsumer {

	private DeletePhotosTask deletePhotosTask;
	private DeletePhotosToken deletePhotosToken;

	public DeleteItem(Activity activity) {
		this.activity = activity;

		// Registers as a consumer so the undo manager can route tokens whose key matches
		// getTokenKey back to undo and proceed.
		if (activity instanceof UndoActivity) {
			((UndoActivity) this.activity).getUndoManager().undoAddTokenConsumer(this);
		}
	}

	@Override
	public String getName() {
		return activity.getString(R.string.delete);
	}

	@Override
	public void doAction() {
		if (activity instanceof PanelSwitchingActivity) {
			AlertFragment alert = new AlertFragment();

			Bundle args = new Bundle();
			args.putInt("title_id", R.string.delete_photos_alert_title);
			args.putInt("body_id", R.string.delete_photos_alert_body);
			args.putInt("accept_id", R.string.yes);
			args.putInt("dismiss_id", R.string.no);
			alert.setArguments(args);
			alert.setListener(new AlertFragment.Listener() {

				@Override
				public void didSelectButton(int buttonTag) {
					// 1 is the accept button
					if (buttonTag == 1) {
						doDelete();
					}
				}
			});

			((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alert);
		}
	}

	private void doDelete() {
		// A non-null task means a server delete is still running, so a new delete is ignored until
		// deletePhotosDidFinish clears it.
		if (deletePhotosTask == null) {
			photoManager.setBlockAllActions(true);
			ArrayList<UserPicture> pictures = photoManager.getSelectedImages();
			photoManager.getImages(albumId).removeAll(pictures);
			photoManager.updateImages();

			deletePhotosToken = new DeletePhotosToken(pictures, albumId);

			if (activity instanceof UndoActivity) {
				((UndoActivity) activity).getUndoManager().undoBarShow(activity.getString(R.string.image_deleted), deletePhotosToken);
			}
		}
	}

	@Override
	public void deletePhotosDidFinish(ArrayList<UserPicture> pictures, Exception exception) {
		photoManager.setBlockAllActions(false);
		deletePhotosTask = null;

		if (exception != null) {
			// Uses the album id of the last token made by doDelete and the list the task sent, so
			// the pictures return to the album they left.
			photoManager.getImages(deletePhotosToken.getAlbumId()).addAll(pictures);
			photoManager.updateImages();

			AlertFragment alert = new AlertFragment();
			Bundle args = new Bundle();
			args.putInt("title_id", R.string.exception);
			args.putString("body", exception.getMessage());
			alert.setArguments(args);
			((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alert);
		}
	}

	@Override
	public int getIcon() {
		return R.drawable.trashcan_ico;
	}

	@Override
	public int getTokenKey() {
		return DeletePhotosToken.getTokenKey();
	}

	@Override
	public void undo(Parcelable parcel) {
		if (parcel instanceof DeletePhotosToken) {
			DeletePhotosToken pToken = (DeletePhotosToken) parcel;
			photoManager.getImages(pToken.getAlbumId()).addAll(pToken.getPictures());
			photoManager.updateImages();
			// Undo has to unblock actions itself because the task, whose finish callback unblocks
			// them, never runs.
			photoManager.setBlockAllActions(false);

		}
	}

	@Override
	public void proceed(Parcelable parcel) {
		if (parcel instanceof DeletePhotosToken) {
			deletePhotosTask = new DeletePhotosTask(activity, ((DeletePhotosToken) parcel).getPictures(), this);
			deletePhotosTask.execute();
		}
	}
}
