/*
 * Keeps the current user's pictures per album, plus one selection flag per picture of the open
 * album, and from these decides which photo actions the menu may offer. Albums 0 to 2 are
 * UserPicture lists read through UserPictureAlbumsHelper, and album 3 is the list of Facebook
 * picture ids. Every action item is wired to this manager at construction. Uploads and Facebook
 * changes come back through the listener methods, which drop the cached pictures and reload them.
 * Weakly held observers hear photoManagerUpdated for album and picture changes and
 * photoManagerUpdatedSelections for checkbox changes, and the album id and selections are carried
 * through the saved-state bundle.
 */
package com.obroria.jelly.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.photos.add.AddFromCameraItem;
import com.obroria.jelly.photos.add.AddFromGalleryItem;
import com.obroria.jelly.photos.add.AddPhotoItem;
import com.obroria.jelly.photos.add.UploadBitmapTask;
import com.obroria.jelly.photos.add.facebook.AddFromFacebookItem;
import com.obroria.jelly.photos.delete.DeleteFacebookItem;
import com.obroria.jelly.photos.delete.DeleteItem;
import com.obroria.jelly.photos.moveto.MoveToItem;
import com.obroria.jelly.photos.setasprofile.SetAsProfileItem;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAlbumsHelper;
import com.obroria.jelly.util.fragments.AlertFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoManager implements UploadBitmapTask.Listener, AddFromFacebookItem.Listener {

	/**
	 * Number of pictures in the profile album from which adding further
	 * pictures to it is no longer offered.
	 */
	public static final int MAX_PROFILE_PICTURES = 7;

	private Activity activity;

	/**
	 * Keyed by album id 0 to 2; null means loadImages must read the pictures again.
	 */
	private SparseArray<ArrayList<UserPicture>> images;
	private ArrayList<String> facebookPictures;
	/**
	 * One flag per picture of the open album, sized to match it by checkSelectionsForCurrentAlbum.
	 */
	private boolean[] selections;
	private int selectedAlbumID;
	private boolean blockAllActions;

	/**
	 * Weak references, so the manager does not by itself keep an observer alive; cleared ones are
	 * dropped during notification.
	 */
	private ArrayList<WeakReference<PhotoManager.Observer>> observers = new ArrayList<WeakReference<PhotoManager.Observer>>();

	private PhotoActionItemMenuWrapper setAsProfileItem;
	private PhotoActionItemMenuWrapper moveToItem;
	private PhotoActionItemMenuWrapper deleteItem;
	private PhotoActionItemMenuWrapper addFromCamera;
	private PhotoActionItemMenuWrapper addFromGallery;
	private PhotoActionItemMenuWrapper deleteFacebookItem;
	public final AddFromFacebookItem addFromFacebook = new AddFromFacebookItem();

	public PhotoManager(Activity activity, Bundle bundle) {
		this.activity = activity;

		if(bundle != null) {
			selectedAlbumID = bundle.getInt("selected_album_id");
			selections = bundle.getBooleanArray("selections");
		}

		// prepareActions runs after the album id is restored, so the add items get that album's
		// upload type. loadImages resets selections because images is still null, so the restored
		// array is kept aside and put back only if its length still matches: 5 saved flags survive
		// only if the album still has 5 pictures.
		prepareActions(activity);
		boolean[] restoredSelections = selections;
		loadImages();
		if(restoredSelections != null && restoredSelections.length == selections.length) {
			selections = restoredSelections;
		}
	}

	public void onSaveInstanceState(Bundle bundle) {
		bundle.putBooleanArray("selections", selections);
		bundle.putInt("selected_album_id", selectedAlbumID);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((AddPhotoItem) addFromCamera.photoActionItem).onActivityResult(requestCode, resultCode, data);
		((AddPhotoItem) addFromGallery.photoActionItem).onActivityResult(requestCode, resultCode, data);
		addFromFacebook.onActivityResult(requestCode, resultCode, data);
	}

	private void prepareActions(Activity activity) {
		setAsProfileItem = new PhotoActionItemMenuWrapper(R.id.photo_manager_menu_item_set_as_profile, 0, 0,
				new SetAsProfileItem());
		moveToItem = new PhotoActionItemMenuWrapper(R.id.photo_manager_menu_item_move_to, 0, 0, new MoveToItem());
		deleteItem = new PhotoActionItemMenuWrapper(R.id.photo_manager_menu_item_delete, 0, 0, new DeleteItem(activity));
		addFromCamera = new PhotoActionItemMenuWrapper(R.id.photo_manager_menu_item_add_from_camera, 0, 0,
				new AddFromCameraItem());
		addFromGallery = new PhotoActionItemMenuWrapper(R.id.photo_manager_menu_item_add_from_gallery, 0, 0,
				new AddFromGalleryItem());
		deleteFacebookItem = new PhotoActionItemMenuWrapper(R.id.photo_manager_menu_item_delete_facebook, 0, 0,
				new DeleteFacebookItem());

		PhotoActionItem[] items = new PhotoActionItem[] { setAsProfileItem.photoActionItem,
				moveToItem.photoActionItem, deleteItem.photoActionItem, addFromGallery.photoActionItem,
				addFromCamera.photoActionItem, deleteFacebookItem.photoActionItem, addFromFacebook };

		for(PhotoActionItem item : items) {
			item.setActivity(activity);
			item.setPhotoManager(this);
			if(item instanceof AddPhotoItem) {
				((AddPhotoItem) item).setUploadListener(this);
				((AddPhotoItem) item).setType(UserPictureAlbumsHelper.getType(selectedAlbumID));
			}
		}
	}

	private void loadImages() {
		// Pictures are read only after the cache was cleared; otherwise this only fits the
		// selections to the current album and notifies observers.
		if(images == null) {
			User user = User.getCurrentUser();

			images = new SparseArray<ArrayList<UserPicture>>();
			images.put(0, UserPictureAlbumsHelper.getPictures(user, 0));
			images.put(1, UserPictureAlbumsHelper.getPictures(user, 1));
			images.put(2, UserPictureAlbumsHelper.getPictures(user, 2));

			if(user != null) {
				facebookPictures = user.getFacebookPictures();
			}
			// Freshly read pictures may differ, so the old selection indexes no longer apply.
			selections = null;
		}
		checkSelectionsForCurrentAlbum();
		update();
	}

	private void checkSelectionsForCurrentAlbum() {
		int numPictures;
		if(selectedAlbumID == 3) {
			numPictures = facebookPictures.size();
		} else {
			numPictures = images.get(selectedAlbumID).size();
		}
		// A new array has every flag false, so an album of a different size starts with nothing
		// selected.
		if(selections == null || selections.length != numPictures) {
			selections = new boolean[numPictures];
		}
	}

	private void update() {
		// Going from the end lets cleared references be removed without skipping the next entry.
		for(int i = observers.size() - 1; i >= 0; --i) {
			PhotoManager.Observer observer = observers.get(i).get();
			if(observer == null) {
				observers.remove(i);
			} else {
				observer.photoManagerUpdated();
			}
		}
	}

	private void updateSelections() {
		for(int i = observers.size() - 1; i >= 0; --i) {
			PhotoManager.Observer observer = observers.get(i).get();
			if(observer == null) {
				observers.remove(i);
			} else {
				observer.photoManagerUpdatedSelections();
			}
		}
	}

	private boolean shouldShowTrashButton() {
		return hasAtLeastOneSelectedItemAndAtLeastOneUnselectedOrIsNotViewingProfile();
	}

	private boolean shouldShowAddPhoto() {
		// Adding needs an empty selection, and in the profile album fewer than
		// MAX_PROFILE_PICTURES pictures; at 7 profile pictures the camera and gallery items
		// disappear.
		return hasNoSelection()
				&& (selectedAlbumID != 0 || UserPictureAlbumsHelper.getPictures(
						User.getCurrentUser(), 0).size() < MAX_PROFILE_PICTURES);
	}

	private boolean hasNoSelection() {
		// Null selections count as no selection.
		if(getSelections() != null) {
			for(boolean selected : getSelections()) {
				if(selected) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True only for exactly one selected picture; the loop returns false as soon as a second one
	 * is counted.
	 */
	private boolean hasSelectableSetProfilePicture() {
		int numSelected = 0;
		if(selections != null) {
			for(int i = 0; i < selections.length; ++i) {
				if(selections[i]) {
					// The first picture of the profile album
					// is not offered for this action
					if(i == 0 && getAlbumID() == 0) {
						return false;
					}

					++numSelected;
				}
				if(numSelected > 1) {
					return false;
				}
			}
		}
		return numSelected == 1;
	}

	// This function will return true if we have at
	// least one item selected and at least one unselected
	// OR we have at least one item selected and the album
	// that is currently open on the view is not the
	// profile album
	// This way we guarantee the user keeps at least one
	// photo in his Profile album.
	private boolean hasAtLeastOneSelectedItemAndAtLeastOneUnselectedOrIsNotViewingProfile() {
		int numSelected = 0;
		int numNotSelected = 0;

		if(getSelections() != null) {
			for(boolean selected : getSelections()) {
				if(selected) {
					++numSelected;
				} else {
					++numNotSelected;
				}

				// With all 3 pictures of the profile album selected this never returns true, while
				// the same selection in album 1 returns true at the first picture.
				if(numSelected > 0 && (numNotSelected > 0 || getAlbumID() != 0)) {
					return true;
				}
			}
		}
		return false;
	}

	public int getAlbumID() {
		return selectedAlbumID;
	}

	public ArrayList<UserPicture> getImages(int albumID) {
		return images.get(albumID);
	}

	public int getNumImagesInCurrentAlbum() {
		if(selectedAlbumID == 3) {
			return facebookPictures.size();
		}
		return images.get(selectedAlbumID).size();
	}

	public ArrayList<String> getFacebookPictures() {
		return facebookPictures;
	}

	public boolean[] getSelections() {
		return selections;
	}

	public void setBlockAllActions(boolean blockAllActions) {
		this.blockAllActions = blockAllActions;
		update();
	}

	public ArrayList<PhotoActionItemMenuWrapper> getValidMenuItems() {
		ArrayList<PhotoActionItemMenuWrapper> items = new ArrayList<PhotoActionItemMenuWrapper>();

		// Blocked actions yield an empty list. The Facebook album offers only its own delete;
		// other albums list add, delete, set as profile and move in that order, each under its own
		// test.
		if(!blockAllActions) {
			if(selectedAlbumID == 3) {
				if(shouldShowTrashButton()) {
					items.add(deleteFacebookItem);
				}
			} else {
				if(shouldShowAddPhoto()) {
					items.add(addFromCamera);
					items.add(addFromGallery);
				}
				if(shouldShowTrashButton()) {
					items.add(deleteItem);
				}
				if(hasSelectableSetProfilePicture()
						&& (UserPictureAlbumsHelper.getPictures(User.getCurrentUser(), 0).size() < MAX_PROFILE_PICTURES || selectedAlbumID == 0)) {
					items.add(setAsProfileItem);
				}
				if(hasAtLeastOneSelectedItemAndAtLeastOneUnselectedOrIsNotViewingProfile()) {
					items.add(moveToItem);
				}
			}
		}

		for(PhotoActionItemMenuWrapper item : items) {
			// Each returned item is given the open album id before the menu uses it.
			item.photoActionItem.setAlbumId(selectedAlbumID);
		}

		return items;
	}

	public void updateAlbumSelection(int albumID) {
		// Changing album clears selections; loadImages then keeps the cached pictures, sizes a new
		// selection array and notifies observers. The add items get the new album's upload type.
		if(selectedAlbumID != albumID) {
			selectedAlbumID = albumID;
			selections = null;
			loadImages();

			((AddPhotoItem) addFromCamera.photoActionItem).setType(UserPictureAlbumsHelper.getType(selectedAlbumID));
			((AddPhotoItem) addFromGallery.photoActionItem).setType(UserPictureAlbumsHelper.getType(selectedAlbumID));
		}
	}

	public void updateImageSelection(int position, boolean isChecked) {
		// position must be below the open album's picture count; only selection observers are
		// told, as the pictures are unchanged.
		selections[position] = isChecked;
		updateSelections();
	}

	public void updateImages() {
		images = null;
		loadImages();
	}

	public ArrayList<UserPicture> getSelectedImages() {
		ArrayList<UserPicture> selectedImages = new ArrayList<UserPicture>();

		// Reads the open album's UserPicture list, so it serves albums 0 to 2.
		for(int i = 0; i < images.get(selectedAlbumID).size(); ++i) {
			if(selections[i]) {
				selectedImages.add(images.get(selectedAlbumID).get(i));
			}
		}

		return selectedImages;
	}

	public void addObserver(PhotoManager.Observer observer) {
		observers.add(new WeakReference<PhotoManager.Observer>(observer));
	}

	@Override
	public void uploadPictureDidFinish(JSONObject json, Exception e) {
		Jelly.v("[PhotoManager] upload picture did finish " + e);
		// On success the returned JSON is added to the open album and the cache is rebuilt. A JSON
		// error becomes a generic exception and takes the error path. The loading indicator is
		// hidden here only on error, and only if the activity provides one.
		if(e == null) {
			try {
				UserPictureAlbumsHelper.addToAlbum(json, User.getCurrentUser(), selectedAlbumID);
				images = null;
				loadImages();
			} catch(JSONException e1) {
				e1.printStackTrace();
				e = new Exception(activity.getString(R.string.exception_something_went_wrong));
			}
		}

		if(e != null) {
			showAlertForException(e, R.string.exception_image_title);
			if(activity instanceof LoadingTogglerActivity) {
				((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
			}
		}
	}

	@Override
	public void didUpdateFacebookPhotos() {
		images = null;
		loadImages();
	}

	public void showAlertForException(Exception e) {
		showAlertForException(e, R.string.exception);
	}

	/**
	 * The exception message becomes the alert body; activity must be a PanelSwitchingActivity, as
	 * it is cast to one.
	 */
	public void showAlertForException(Exception e, int titleId) {
		AlertFragment fragment = new AlertFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("title_id", titleId);
		bundle.putString("body", e.getMessage());
		fragment.setArguments(bundle);
		((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(fragment);
	}

	public interface Observer {
		public abstract void photoManagerUpdated();

		public abstract void photoManagerUpdatedSelections();
	}
}
