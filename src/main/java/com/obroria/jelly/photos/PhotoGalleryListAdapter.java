/*
 * Lays out a user's pictures as a list of section headers, each followed by rows of three
 * thumbnails, in the order profile, public, Facebook, private, and leaves empty sections out
 * entirely. The constructor works out each section's row count and header position once. getCount,
 * getItemViewType and getView all tell what a position holds from those numbers. getView hands
 * each of a row's three slots to adaptView, which hides slots past the end of the list, loads the
 * thumbnail and, on tap, opens a fullscreen gallery over the whole section.
 */
package com.obroria.jelly.photos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAdapter;
import com.obroria.jelly.user.facebook.FacebookPhoto;
import com.obroria.jelly.user.facebook.FacebookPhotoAdapter;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ShadowUtil;
import com.obroria.jelly.util.fragments.FullscreenImageGalleryFragment;

import java.util.ArrayList;

public class PhotoGalleryListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * One FacebookPhoto per Facebook picture id of the user, built in calcRowsData so rows can
	 * index them like the other picture lists.
	 */
	private ArrayList<FacebookPhoto> facebookPhotos = new ArrayList<FacebookPhoto>();
	private FacebookPhotoAdapter facebookPhotoAdapter = new FacebookPhotoAdapter();

	private int numProfileRows;
	private int numPublicRows;
	private int numPrivateRows;
	private int numFacebookRows;
	private int profileHeaderIndex;
	private int publicHeaderIndex;
	private int privateHeaderIndex;
	private int facebookHeaderIndex;

	private User user;

	public PhotoGalleryListAdapter(Context context, User user) {
		this.context = context;

		this.user = user;
		calcRowsData();
	}

	/**
	 * Rows per section are the picture count rounded up to whole rows of three, e.g. 4 pictures
	 * give (4+2)/3 = 2 rows, and a header index of -1 marks an empty section. Each header sits
	 * after the headers and rows of every earlier non-empty section: with 4 profile, 3 public, no
	 * Facebook and 5 private pictures, the headers fall at 0, 3, -1 and 5. The user's lists are
	 * read only here.
	 */
	private void calcRowsData() {
		numProfileRows = (user.getProfilePictures().size() + 2) / 3;
		profileHeaderIndex = numProfileRows > 0 ? 0 : -1;
		numPublicRows = (user.getPublicPictures().size() + 2) / 3;
		publicHeaderIndex = numPublicRows > 0 ? numProfileRows + (numProfileRows > 0 ? 1 : 0) : -1;
		numFacebookRows = (user.getFacebookPictures().size() + 2) / 3;
		facebookHeaderIndex = numFacebookRows > 0 ? numProfileRows + (numProfileRows > 0 ? 1 : 0) + numPublicRows
				+ (numPublicRows > 0 ? 1 : 0) : -1;
		// facebookPhotos is appended to and never cleared, so this method runs once per instance.
		for (String id : user.getFacebookPictures()) {
			facebookPhotos.add(new FacebookPhoto(user.getId(), id, null));
		}
		numPrivateRows = (user.getPrivatePictures().size() + 2) / 3;
		privateHeaderIndex = numPrivateRows > 0 ? numProfileRows + (numProfileRows > 0 ? 1 : 0) + numPublicRows
				+ (numPublicRows > 0 ? 1 : 0) + numFacebookRows + (numFacebookRows > 0 ? 1 : 0) : -1;
	}

	@Override
	public int getCount() {
		// One position per row plus one per header of a non-empty section; the example above gives
		// 2+1+1+1+2+1 = 8.
		return numProfileRows + (numProfileRows > 0 ? 1 : 0) + numPublicRows + (numPublicRows > 0 ? 1 : 0)
				+ numPrivateRows + (numPrivateRows > 0 ? 1 : 0) + numFacebookRows + (numFacebookRows > 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 20;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers report type 0 and photo rows type 1, so the list only hands back a recycled view
		// of the same layout, which getView relies on when it skips inflation for a non-null view.
		return position == profileHeaderIndex || position == publicHeaderIndex || position == privateHeaderIndex
				|| position == facebookHeaderIndex ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater
					.inflate(
							position == profileHeaderIndex || position == publicHeaderIndex
									|| position == privateHeaderIndex || position == facebookHeaderIndex ? R.layout.photo_section_header
									: R.layout.photo_row_3, parent, false);
		}

		if (position == profileHeaderIndex || position == publicHeaderIndex || position == privateHeaderIndex
				|| position == facebookHeaderIndex) {

			TextView titleView = (TextView) view.findViewById(R.id.photo_section_header_title);
			titleView.setText(position == profileHeaderIndex ? R.string.album_profile
					: position == publicHeaderIndex ? R.string.album_public
							: position == privateHeaderIndex ? R.string.album_private : R.string.album_facebook);

			ShadowUtil.applyShadow(titleView, 1);
		} else {
			// Sections are tested in layout order, each covering its header through header plus
			// rows; an empty section gives -1 + 0 and never matches. A row's first picture index
			// is (position - 1 - header) * 3: position 2 under a profile header at 0 shows
			// pictures 3, 4 and 5, and with 4 pictures only 3 exists, so the other two slots are
			// hidden.
			if (position <= profileHeaderIndex + numProfileRows) {
				adaptView(view.findViewById(R.id.photo_1), user.getProfilePictures(), (position - 1 - profileHeaderIndex)
						* 3);
				adaptView(view.findViewById(R.id.photo_2), user.getProfilePictures(), (position - 1 - profileHeaderIndex)
						* 3 + 1);
				adaptView(view.findViewById(R.id.photo_3), user.getProfilePictures(), (position - 1 - profileHeaderIndex)
						* 3 + 2);
			} else if (position <= publicHeaderIndex + numPublicRows) {
				adaptView(view.findViewById(R.id.photo_1), user.getPublicPictures(), (position - 1 - publicHeaderIndex) * 3);
				adaptView(view.findViewById(R.id.photo_2), user.getPublicPictures(), (position - 1 - publicHeaderIndex) * 3 + 1);
				adaptView(view.findViewById(R.id.photo_3), user.getPublicPictures(), (position - 1 - publicHeaderIndex) * 3 + 2);
			} else if (position <= facebookHeaderIndex + numFacebookRows) {
				adaptView(view.findViewById(R.id.photo_1), facebookPhotos, (position - 1 - facebookHeaderIndex) * 3);
				adaptView(view.findViewById(R.id.photo_2), facebookPhotos, (position - 1 - facebookHeaderIndex) * 3 + 1);
				adaptView(view.findViewById(R.id.photo_3), facebookPhotos, (position - 1 - facebookHeaderIndex) * 3 + 2);
			} else if (position <= privateHeaderIndex + numPrivateRows) {
				adaptView(view.findViewById(R.id.photo_1), user.getPrivatePictures(), (position - 1 - privateHeaderIndex) * 3);
				adaptView(view.findViewById(R.id.photo_2), user.getPrivatePictures(),
						(position - 1 - privateHeaderIndex) * 3 + 1);
				adaptView(view.findViewById(R.id.photo_3), user.getPrivatePictures(),
						(position - 1 - privateHeaderIndex) * 3 + 2);
			}
		}

		return view;
	}

	/**
	 * Fills one slot with entry position of images, or makes it invisible when position is past
	 * the end, as happens in a section's last row.
	 */
	private void adaptView(View view, final ArrayList images, final int position) {
		if (view != null) {
			if (position < images.size()) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						// The animation's duration is used as the delay, so the gallery opens
						// after the button scales back. The gallery gets the whole list and the
						// tapped index, and context must be a ContentSwitcherActivity, as it is
						// cast to one.
						int delay = ButtonAnimatorUtil.scaleAndBack(view, 0.9f);

						Jelly.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Fragment fragment = new FullscreenImageGalleryFragment();
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("images", images);
								bundle.putInt("current_image", position);
								fragment.setArguments(bundle);
								((ContentSwitcherActivity) context).getContentFragmentSwitcher()
										.contentFragmentSwitcherShowFragment(fragment, true, "");
							}
						}, delay);
					}
				});

				ViewGroup photoView = (ViewGroup) view.findViewById(R.id.photo_imageview);
				((ImageView) photoView.findViewById(R.id.image_view_w_tag_imageview)).setImageDrawable(null);
				Object object = images.get(position);
				// A third of the screen width, requested as both width and height of Facebook
				// thumbnails.
				int val = (view.getContext().getResources().getDisplayMetrics().widthPixels / 3);
				// UserPicture entries get a new UserPictureAdapter each time; Facebook entries use
				// the shared adapter with the user's id and the photo id.
				if (object instanceof UserPicture) {
					UserPictureAdapter adapter = new UserPictureAdapter();
					adapter.adaptView(photoView, (UserPicture) object, null);
					adapter.smallTag();
				} else if (object instanceof FacebookPhoto) {
					facebookPhotoAdapter.adaptView(photoView, user.getId(), ((FacebookPhoto) object).id, null, val, val, true);
				}
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
}
