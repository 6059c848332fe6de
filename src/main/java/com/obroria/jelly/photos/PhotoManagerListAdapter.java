/*
 * Lays an album's photos out as list rows of three cells, ending with a single "add photo" cell.
 * Album 0 has a fixed layout: row 0 is one large cell for photo 0, and rows 1–2 hold photos 1–6.
 * Row 3 is a footer counting photos left out of 7, present only while fewer than 6 photos exist.
 * Other albums use as many three-cell rows as the photos plus the add cell need. adaptView fills
 * each cell as a selectable photo, the add cell, or a blank. Selection state comes from
 * PhotoManager only when this album is the selected one, and edit mode is on whenever any
 * selection is set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.photos.add.ChoosePhotoSourceBlurPanelFragment;
import com.obroria.jelly.user.UserPicture;
import com.obroria.jelly.user.UserPictureAdapter;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.fragments.FullscreenImageGalleryFragment;
import com.obroria.jelly.util.views.SelectableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoManagerListAdapter extends BaseAdapter
        implements SelectableRelativeLayout.EditModeInformer {

    private Context context;
    private LayoutInflater inflater;
    private PhotoManager photoManager;
    private int albumId;

    public PhotoManagerListAdapter(Context context, PhotoManager photoManager, int albumId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.photoManager = photoManager;
        this.albumId = albumId;
    }

    @Override
    public int getCount() {

        // A null image list counts as an empty album.
        int photoCount = photoManager.getImages(albumId) != null ? photoManager.getImages(albumId).size() : 0;

        // add one for the add photo button
        int count = photoCount + 1;

        int rows = 0;
        if (count > 0) {
            // Ceiling of count / 3; for example, 4 photos give count 5 and (5 - 1) / 3 + 1 = 2
            // rows.
            rows = (count - 1) / 3 + 1;
        }

        // the profile album always has a fixed layout, plus a footer while photos are left
        if (albumId == 0) {
            rows = 3;

            // For example, 2 photos give count 3, so 4 rows including the footer; 6 photos give
            // count 7, so 3 rows and no footer.
            if (count < 7) {
                rows += 1;
            }
        }

        return rows;
    }

    @Override
    public Object getItem(int position) {

        // Row 0 returns photo 0. Profile rows 1 and 2 return photos 1 and 4, profile row 3 returns
        // the adapter itself, and other albums return photo row * 3.
        if (position == 0) return photoManager.getImages(albumId).get(0);

        if (albumId == 0) {

            if (position < 3) {
                return photoManager.getImages(albumId).get((position - 1) * 3 + 1);
            }

            return this;

        } else {
            return photoManager.getImages(albumId).get(position * 3);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getViewTypeCount reports FOOTER + 1 = 3 types, so the ListView keeps separate recycle pools
     * and hands getView only views of the type matching the position.
     */
    public static class VIEW_TYPES {
        private static int NORMAL = 0;
        private static int PROFILE = 1;
        private static int FOOTER = 2;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.FOOTER + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the profile album gives its first row and its footer distinct types.
        if (albumId != 0) {
            return VIEW_TYPES.NORMAL;
        }

        if (position == 0) {
            return VIEW_TYPES.PROFILE;
        }

        if (position == 3) {
            return VIEW_TYPES.FOOTER;
        }

        return VIEW_TYPES.NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; thanks to the per-type pools, a recycled
        // view already has the layout this position needs.
        if (convertView == null) {

            if (position == 0 && albumId == 0) {

                convertView = inflater.inflate(R.layout.selectable_photo_row_1, parent, false);

                ImageView placeholder = (ImageView) convertView.findViewById(R.id.photo_placeholder);
                placeholder.setImageResource(R.drawable.browse_placeholder);

            } else if (position == 3 && albumId == 0) {

                convertView = inflater.inflate(R.layout.photo_manager_profile_footer, parent, false);

            } else {

                convertView = inflater.inflate(R.layout.selectable_photo_row_3, parent, false);
            }
        }

        // Footer: for example, 3 photos give left = 4, shown as "4" followed by the plural string
        // for 4.
        if (position == 3 && albumId == 0) {

            TextView numphoto = (TextView) convertView.findViewById(
                    R.id.photo_manager_profile_footer_photos_left_textview);

            TextView numphototext = (TextView) convertView.findViewById(
                    R.id.photo_manager_profile_footer_photos_left_post_textview);

            int left = 7 - photoManager.getImages(albumId).size();

            numphoto.setText("" + left);

            numphototext.setText(context.getResources()
                    .getQuantityString(R.plurals.photos, left));

        } else {

            // po is the index of the row's first photo. Row 0 starts at 0, other albums start at
            // row * 3, and profile rows start at row * 3 - 2 (row 1 → 1, row 2 → 4) because
            // profile row 0 holds only one photo.
            int po = 0;

            if (position != 0) {

                po = position * 3;

                if (albumId == 0) {
                    po -= 2;
                }
            }

            // An id absent from the inflated row yields null from findViewById, and adaptView
            // ignores null cells.
            adaptView((SelectableRelativeLayout) convertView.findViewById(R.id.photo_1), po);

            adaptView((SelectableRelativeLayout) convertView.findViewById(R.id.photo_2), po + 1);

            adaptView((SelectableRelativeLayout) convertView.findViewById(R.id.photo_3), po + 2);
        }

        return convertView;
    }

    private void adaptView(SelectableRelativeLayout v, final int position) {

        if (v != null) {
            final ArrayList<UserPicture> images = photoManager.getImages(albumId);
            boolean[] selection = null;
            // Selections only apply to the album PhotoManager currently has selected; cells of
            // other albums always show as unselected.
            if (photoManager.getAlbumID() == albumId) {
                selection = photoManager.getSelections();
            }
            View placeholder = v.findViewById(R.id.photo_placeholder);
            View overlay = v.findViewById(R.id.selected_overlay);
            ViewGroup imageholder = (ViewGroup) v.findViewById(R.id.photo_imageview);
            ImageView image = (ImageView) imageholder.findViewById(R.id.image_view_w_tag_imageview);
            View add = v.findViewById(R.id.selectable_photo_add_new);

            int size = images.size();

            // show the image
            if (position < size) {

                v.setVisibility(View.VISIBLE);
                add.setVisibility(View.INVISIBLE);
                overlay.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.VISIBLE);
                imageholder.setVisibility(View.VISIBLE);

                boolean selected = selection != null ? selection[position] : false;

                // The previous listener, bound to whatever position this recycled cell last
                // showed, is detached before the selection state is restored.
                v.setListener(null);
                v.setSelected(selected);
                v.setEditModeInformer(this);
                v.setListener(new SelectableRelativeLayout.Listener() {
                    @Override
                    public void didChangeSelection(View view) {
                        // Reports the change with this cell's photo index, captured when the cell
                        // was bound.
                        photoManager.updateImageSelection(position, view.isSelected());
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Fragment fullscreenGallery = new FullscreenImageGalleryFragment();
                        Bundle args = new Bundle();
                        // The gallery gets the whole album and the tapped index. This assumes the
                        // context is a ContentSwitcherActivity, since the cast would fail
                        // otherwise.
                        args.putParcelableArrayList("images", images);
                        args.putInt("current_image", position);
                        fullscreenGallery.setArguments(args);
                        ((ContentSwitcherActivity) context).getContentFragmentSwitcher()
                                .contentFragmentSwitcherShowFragment(fullscreenGallery, true, "");
                    }
                });

                overlay.setAlpha(selected ? 1 : 0);

                // Cleared before loading so a recycled cell does not show its previous photo while
                // the new one loads.
                image.setImageDrawable(null);

                UserPictureAdapter adapter = new UserPictureAdapter();

                // The placeholder is hidden whether the load succeeds or fails.
                adapter.adaptView(imageholder, images.get(position), new Callback() {
                    @Override
                    public void onSuccess() {
                        placeholder.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        placeholder.setVisibility(View.INVISIBLE);
                    }
                });

                // The large profile cell centers its tag vertically; passing 0 as the subject
                // removes the bottom-alignment rule.
                if (position == 0 && albumId == 0) {

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                            imageholder.findViewById(R.id.image_view_w_tag_tag).getLayoutParams();

                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

                    adapter.tagParams(lp);

                } else {
                    adapter.smallTag();
                }

            } else if (position == images.size()) { // show the empty spot

                v.setVisibility(View.VISIBLE);
                add.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.INVISIBLE);
                placeholder.setVisibility(View.INVISIBLE);
                imageholder.setVisibility(View.INVISIBLE);

                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View button) {
                        // animate touch
                        long delay = ButtonAnimatorUtil.scaleAndBack(v, .9f);
                        Jelly.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The panel opens only when the context supports panel switching,
                                // and it is told which album the new photo goes to.
                                if (context instanceof PanelSwitchingActivity) {
                                    ChoosePhotoSourceBlurPanelFragment fragment =
                                            new ChoosePhotoSourceBlurPanelFragment();
                                    Bundle args = new Bundle();
                                    args.putInt("albumId", albumId);
                                    fragment.setArguments(args);
                                    ((PanelSwitchingActivity)context)
                                            .getPanelFragmentSwitcher()
                                            .switchPanelToFragment(fragment);
                                }
                            }
                        }, delay);
                    }
                });

                // Only the add button responds to taps; the cell itself does not.
                v.setClickable(false);

            } else { // hide all other spaces

                // The profile album keeps empty slots visible so its fixed grid keeps its shape.
                // It cancels any pending Picasso load so a late image cannot land in the blank
                // cell. Other albums hide the slot with INVISIBLE, which keeps the row's spacing.
                if (albumId == 0) {

                    v.setVisibility(View.VISIBLE);
                    add.setVisibility(View.INVISIBLE);
                    overlay.setVisibility(View.INVISIBLE);
                    placeholder.setVisibility(View.INVISIBLE);
                    imageholder.setVisibility(View.INVISIBLE);

                    v.setClickable(false);

                    Picasso.with(context).cancelRequest(image);

                    image.setImageDrawable(null);

                    overlay.setAlpha(0);

                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public boolean isInEditMode() {
        if (photoManager != null) {
            boolean[] selection = photoManager.getSelections();

            // Returns true on the first set flag; an empty or all-false array means not in edit
            // mode.
            for (boolean b : selection) {
                if (b) {
                    return true;
                }
            }
        }
        return false;
    }
}
