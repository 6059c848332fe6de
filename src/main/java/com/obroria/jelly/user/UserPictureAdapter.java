/*
 * Loads a UserPicture's image with Picasso into a view group that holds an image view and a tag
 * overlay, and shows the tag only after a successful load of a picture whose source is "camera".
 * Both adapt methods store the view group so that chained smallTag and tagParams calls act on the
 * same tag. Those two calls must come after an adapt call, because until then the stored view
 * group is null.
 */
package com.obroria.jelly.user;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obroria.jelly.R;
import com.rohitarya.picasso.facedetection.transformation.FaceCenterCrop;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * view adapter for simple image_view_w_tag
 */
public class UserPictureAdapter {

	private ViewGroup imageViewWithTag;

	public UserPictureAdapter adaptView(ViewGroup imageViewWithTag, UserPicture picture, final Callback callback) {
		this.imageViewWithTag = imageViewWithTag;

		// Calling equals on source throws NullPointerException if source is null; pictures made by
		// UserPicture.fromJSON get "" instead.
		final boolean showTag = picture.source.equals("camera");

		// The tag is hidden before loading so it stays hidden while the image loads and after a
		// failed load; INVISIBLE keeps its layout space.
		imageViewWithTag.findViewById(R.id.image_view_w_tag_tag).setVisibility(View.INVISIBLE);
		Picasso.with(imageViewWithTag.getContext()).load(picture.uri)
				.fit().centerCrop()
				.into(((ImageView) imageViewWithTag.findViewById(R.id.image_view_w_tag_imageview)), new Callback() {
					@Override
					public void onSuccess() {
						// The caller's callback is optional, and on success it runs before the tag
						// is made visible.
						if (callback != null) {
							callback.onSuccess();
						}
						if (showTag) {
							imageViewWithTag.findViewById(R.id.image_view_w_tag_tag).setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError() {
						if (callback != null) {
							callback.onError();
						}
					}
				});
		return this;
	}

	/**
	 * Follows the same flow as adaptView, but fits the image inside the view and passes it through
	 * FaceCenterCrop with the given width and height instead of a plain centre crop.
	 */
	public UserPictureAdapter adaptViewFace(ViewGroup imageViewWithTag, UserPicture picture, final Callback callback, final int width, final int height) {
		this.imageViewWithTag = imageViewWithTag;

		final boolean showTag = picture.source.equals("camera");

		imageViewWithTag.findViewById(R.id.image_view_w_tag_tag).setVisibility(View.INVISIBLE);
		String imageUri = picture.uri;
		Log.d("Loading", imageUri);
		Picasso.with(imageViewWithTag.getContext()).load(imageUri)
				.fit().centerInside()

				.transform(new FaceCenterCrop(width, height))
				.into(((ImageView) imageViewWithTag.findViewById(R.id.image_view_w_tag_imageview)), new Callback() {
					@Override
					public void onSuccess() {
						if (callback != null) {
							callback.onSuccess();
						}
						if (showTag) {
							imageViewWithTag.findViewById(R.id.image_view_w_tag_tag).setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError() {
						if (callback != null) {
							callback.onError();
						}
					}
				});
		return this;
	}

	/**
	 * Replaces the tag drawable with the small version; this needs a prior adapt call.
	 */
	public UserPictureAdapter smallTag() {
		((ImageView) imageViewWithTag.findViewById(R.id.image_view_w_tag_tag)).setImageResource(R.drawable.selfietag_small);
		return this;
	}

	/**
	 * Replaces the tag's layout params, for example to move it within its RelativeLayout parent.
	 */
	public UserPictureAdapter tagParams(RelativeLayout.LayoutParams params) {
		imageViewWithTag.findViewById(R.id.image_view_w_tag_tag).setLayoutParams(params);
		return this;
	}

}
