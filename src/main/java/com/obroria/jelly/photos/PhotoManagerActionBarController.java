/*
 * Shows the open album's photo count in the top bar, refreshed on each PhotoManager update, and
 * closes the activity from the back button.
 */
package com.obroria.jelly.photos;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obroria.jelly.R;

public class PhotoManagerActionBarController implements PhotoManager.Observer {
	private Activity activity;
	private View view;
	private PhotoManager photoManager;

	public PhotoManagerActionBarController(Activity activity, View view, PhotoManager photoManager) {
		this.activity = activity;
		this.view = view;
		this.photoManager = photoManager;

		setupView();

		photoManager.addObserver(this);
		// Registering does not notify, so the count is filled in once here.
		photoManagerUpdated();
	}

	public void setupView() {
		view.findViewById(R.id.photo_manager_topbar_back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
	}

	@Override
	public void photoManagerUpdated() {
		int numPhotos = photoManager.getNumImagesInCurrentAlbum();
		TextView numPhotsTextView = (TextView) view.findViewById(R.id.photo_manager_topbar_album_num_photos);
		// Exactly one photo has its own string; any other count, zero included, fills the
		// formatted string.
		if(numPhotos == 1) {
			numPhotsTextView.setText(activity.getString(R.string.photo_manager_one_photo));
		} else {
			numPhotsTextView.setText(activity.getString(R.string.photo_manager_num_photos, numPhotos));
		}
	}

	/**
	 * Selections do not change the count, so nothing is done.
	 */
	@Override
	public void photoManagerUpdatedSelections() {
	}
}
