/*
 * Shows the photo manager's Facebook picture ids in a list whose rows each hold three cells, plus
 * one "add new" cell after the last picture. getView maps row p to picture indexes 3p to 3p+2, and
 * adaptView renders each cell as a picture, the add cell, or a hidden slot. Selection state is
 * read from and written back to PhotoManager, and is only shown when its album id is 3. Tapping a
 * picture opens a full-screen gallery of all the pictures; tapping the add cell runs
 * photoManager.addFromFacebook after a press animation.
 */
package com.obroria.jelly.photos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.user.facebook.FacebookPhoto;
import com.obroria.jelly.user.facebook.FacebookPhotoAdapter;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.fragments.FullscreenImageGalleryFragment;
import com.obroria.jelly.util.views.SelectableRelativeLayout;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class FacebookPicturesListAdapter extends BaseAdapter implements SelectableRelativeLayout.EditModeInformer {

    private Context context;
    private PhotoManager photoManager;
    private FacebookPhotoAdapter facebookPhotoAdapter = new FacebookPhotoAdapter();
    /**
     * Set once in the constructor from photoManager.getFacebookPictures(); every count and lookup
     * here reads this reference.
     */
    private ArrayList<String> facebookPictures;
    private String userId;

    public FacebookPicturesListAdapter(Context context, Fragment fragment, PhotoManager photoManager, String userId) {
        this.context = context;
        this.photoManager = photoManager;
        this.userId = userId;
        this.facebookPictures = photoManager.getFacebookPictures();
        // The context is cast to Activity, so it must be one. This wires the add-from-Facebook
        // action to this screen and makes photoManager its listener.
        photoManager.addFromFacebook.setActivity((Activity) this.context);
        photoManager.addFromFacebook.setFragment(fragment);
        photoManager.addFromFacebook.setListener(photoManager);
    }


    @Override
    public int getCount() {
        // Integer division plus one leaves room for the add cell. With 0 pictures there is 1 row
        // holding only the add cell; with 3 pictures there are 2 rows and the add cell opens row
        // 2; with 5 pictures there are still 2 rows.
        return (facebookPictures.size() / 3) + 1;
    }

    @Override
    public Object getItem(int position) {
        return facebookPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.selectable_photo_row_3, parent, false);
        }
        // Converts the row index to the index of its first cell, so row 2 covers pictures 6, 7 and
        // 8.
        position *= 3;
        adaptView(((SelectableRelativeLayout)view.findViewById(R.id.photo_1)), position);
        adaptView(((SelectableRelativeLayout)view.findViewById(R.id.photo_2)), position + 1);
        adaptView(((SelectableRelativeLayout)view.findViewById(R.id.photo_3)), position + 2);

        return view;
    }

    private void adaptView(final SelectableRelativeLayout photoLayout, final int imagePosition) {
        if (photoLayout != null) {
            boolean[] selections = null;
            // album 3 holds the Facebook pictures
            if (photoManager.getAlbumID() == 3) {
                selections = photoManager.getSelections();
            }
            final View placeholder = photoLayout.findViewById(R.id.photo_placeholder);
            final View selectedOverlay = photoLayout.findViewById(R.id.selected_overlay);
            ViewGroup imageFrame = ((ViewGroup)photoLayout.findViewById(R.id.photo_imageview));
            ImageView imageView = (ImageView)imageFrame.findViewById(R.id.image_view_w_tag_imageview);
            View addNewView = photoLayout.findViewById(R.id.selectable_photo_add_new);
            if (imagePosition < facebookPictures.size()) {
                photoLayout.setVisibility(View.VISIBLE);
                addNewView.setVisibility(View.INVISIBLE);
                selectedOverlay.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.VISIBLE);
                // When the album is 3, the selections array must have at least as many entries as
                // facebookPictures, since it is indexed by picture position.
                boolean isSelected = selections != null && selections[imagePosition];
                // Detaching first means the old listener, which on a recycled view is bound to
                // another index, cannot receive the restored state.
                photoLayout.setListener(null);
                photoLayout.setSelected(isSelected);
                photoLayout.setEditModeInformer(this);
                photoLayout.setListener(new SelectableRelativeLayout.Listener() {
                    @Override
                    public void didChangeSelection(View view) {
                        photoManager.updateImageSelection(imagePosition, view.isSelected());
                    }
                });
                photoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every picture is rebuilt with the same userId. current_image is the
                        // tapped index, so the gallery opens on that picture.
                        ArrayList<FacebookPhoto> photos = new ArrayList<>();
                        for (String photoId : facebookPictures) {
                            photos.add(new FacebookPhoto(
                                    userId, photoId, null
                            ));
                        }
                        FullscreenImageGalleryFragment fragment = new FullscreenImageGalleryFragment();
                        Bundle args = new Bundle();
                        args.putParcelableArrayList("images", photos);
                        args.putInt("current_image", imagePosition);
                        fragment.setArguments(args);
                        ((ContentSwitcherActivity) context).getContentFragmentSwitcher().
                                contentFragmentSwitcherShowFragment(fragment, true, "");

                    }
                });
                selectedOverlay.setAlpha(isSelected ? 1.0f : 0.0f);
                // Clears any image left from a recycled cell so it does not show while the new one
                // loads.
                imageView.setImageDrawable(null);
                // The cell is a third of the screen wide and its height is width/1.55. For
                // example, a 1080px screen gives 360 wide and (int)(360/1.55) = 232 tall.
                int width = context.getResources().getDisplayMetrics().widthPixels / 3;
                facebookPhotoAdapter.adaptView(imageFrame, userId, facebookPictures.get(imagePosition), new Callback() {
                    @Override
                    public void onSuccess() {
                        // The placeholder is hidden on both success and error, so a failed load
                        // leaves an empty frame rather than a spinner.
                        placeholder.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        placeholder.setVisibility(View.INVISIBLE);
                    }
                }, width, (int) (width / 1.55f), true);
            } else if (imagePosition == facebookPictures.size()) {
                photoLayout.setVisibility(View.VISIBLE);
                addNewView.setVisibility(View.VISIBLE);
                selectedOverlay.setVisibility(View.INVISIBLE);
                placeholder.setVisibility(View.INVISIBLE);
                imageFrame.setVisibility(View.INVISIBLE);
                addNewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The delay is the duration returned by scaleAndBack, so the add action
                        // starts after the press animation finishes.
                        Jelly.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoManager.addFromFacebook.doAction();
                            }
                        }, ButtonAnimatorUtil.scaleAndBack(photoLayout, 0.9f));
                    }
                });
                // Turns off the layout's own click handling, which an earlier picture binding of a
                // recycled cell may have enabled, so only addNewView reacts.
                photoLayout.setClickable(false);
            } else {
                // INVISIBLE rather than GONE keeps the slot's space, so a partial last row keeps
                // its three-column layout.
                photoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Edit mode is on as soon as any selection entry is true. It is off when photoManager is null
     * or every entry is false, and the album id is not checked.
     */
    public boolean isInEditMode() {
        if (photoManager != null) {
            boolean[] selections = photoManager.getSelections();
            for (boolean selection : selections) {
                if (selection) {
                    return true;
                }
            }
        }
        return false;
    }
}
