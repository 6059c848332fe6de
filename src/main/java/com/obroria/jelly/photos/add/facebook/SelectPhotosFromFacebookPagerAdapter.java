/*
 * A ViewPager adapter that lays out a shared list of Facebook photos as grid pages of numColumns ×
 * numRows cells and records which photos the user selects. The selections list holds one Boolean
 * per photo, indexed like photos. The constructor and notifyDataSetChanged pad it with false for
 * newly appended photos. instantiateItem builds a page by measuring the grid and inflating a
 * selectable cell for each photo that exists. adaptView binds each cell's image and selection
 * state and writes taps back into selections.
 */
package com.obroria.jelly.photos.add.facebook;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.obroria.jelly.R;
import com.obroria.jelly.user.facebook.FacebookPhoto;
import com.obroria.jelly.user.facebook.FacebookPhotoAdapter;
import com.obroria.jelly.util.views.SelectableRelativeLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectPhotosFromFacebookPagerAdapter extends PagerAdapter{
    private ArrayList<FacebookPhoto> photos;
    /**
     * Grows only by appending false, so a photo's index here always matches its index in photos.
     */
    private ArrayList<Boolean> selections;
    private int numColumns, numRows;

    public SelectPhotosFromFacebookPagerAdapter(ArrayList<FacebookPhoto> photos, int numColumns, int numRows) {
        this.photos = photos;
        selections = new ArrayList<Boolean>();
        for (int i=selections.size(), s=photos.size(); i<s; ++i) {
            selections.add(false);
        }
        this.numColumns = numColumns;
        this.numRows = numRows;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Pads before the pager rebuilds its pages, because getItemPosition returns POSITION_NONE
        // and forces every page to be recreated.
        for (int i=selections.size(), s=photos.size(); i<s; ++i) {
            selections.add(false);
        }
    }

    @Override
    public int getCount() {
        // Ceiling division by page size written with integer division. With 18 cells per page, 18
        // photos give 17/3/6 + 1 = 1 page, and 19 photos give 18/3/6 + 1 = 2 pages; an empty list
        // still yields 1 page.
        return (photos.size() - 1) / getNumPhotosX() / getNumPhotosY() + 1;
    }

    private int getNumPhotosX() {
        return numColumns;
    }

    private int getNumPhotosY() {
        return numRows;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Context ctx = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View pageView = inflater.inflate(R.layout.select_photos_from_facebook_page, container, false);
        container.addView(pageView);

        GridLayout gl = (GridLayout) pageView.findViewById(R.id.select_photos_from_facebook_page_gridlayout);
        gl.setColumnCount(getNumPhotosX());
        gl.setRowCount(getNumPhotosY());


        // Measure the dimensions
        gl.measure(View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        final int cellWidth = gl.getMeasuredWidth() / getNumPhotosX();
        final int cellHeight = gl.getMeasuredHeight() / getNumPhotosY();

        // Padding -- 1dp between cells, 2dp at the outer edges of the grid
        float density = ctx.getResources().getDisplayMetrics().density;
        // Casting truncates, so at density 1.5 the inner padding is 1 px and the outer padding is
        // 3 px.
        final int basicPadding = (int)(1 * density);
        final int firstPadding = (int)(2 * density);


        for (int i=0, s=getNumPhotosY(); i<s; ++i) {
            for (int j=0, t=getNumPhotosX(); j<t; ++j) {
                // Maps a page, row and column to a flat photo index; for example, page 1, row 2,
                // column 1 gives 18 + 6 + 1 = 25.
                final int imagePosition = position*getNumPhotosX()*getNumPhotosY()+i*getNumPhotosX()+j;
                // On the last page, cells past the end of photos are simply not created.
                if (imagePosition < photos.size()) {
                    // Add the image
                    final SelectableRelativeLayout selectedRelativeLayout = (SelectableRelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.selectable_photo, container, false);
                    GridLayout.Spec rowSpec = GridLayout.spec(i);
                    GridLayout.Spec colSpec = GridLayout.spec(j);
                    GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams(rowSpec, colSpec);
                    gridParam.width = cellWidth;
                    gridParam.height = cellHeight;
                    // Each cell gets 1dp on its inner sides, so two neighbouring cells together
                    // leave 2dp between them, matching the 2dp outer edge.
                    int left = j == 0 ? firstPadding : basicPadding;
                    int top = i == 0 ? firstPadding : basicPadding;
                    int right = j == getNumPhotosX() - 1 ? firstPadding : basicPadding;
                    int bottom = i == getNumPhotosY() - 1 ? firstPadding : basicPadding;
                    selectedRelativeLayout.setPadding(left, top, right, bottom);
                    adaptView(selectedRelativeLayout, imagePosition, cellWidth, cellHeight);
                    gl.addView(selectedRelativeLayout, gridParam);
                }
            }
        }

        return pageView;
    }



    /**
     * Resets every visibility explicitly before binding, so a cell always starts from the same
     * shown state.
     */
    private void adaptView(final SelectableRelativeLayout selectableView, final int imagePosition, int cellWidth, int cellHeight) {
        View photoPlaceholder = selectableView.findViewById(R.id.photo_placeholder);
        View selectedOverlay = selectableView.findViewById(R.id.selected_overlay);
        ViewGroup photoContainer = (ViewGroup) selectableView.findViewById(R.id.photo_imageview);
        ImageView photoImageView = (ImageView) photoContainer.findViewById(R.id.image_view_w_tag_imageview);
        View addPhotoButton = selectableView.findViewById(R.id.selectable_photo_add_new);

        selectableView.setVisibility(View.VISIBLE);
        addPhotoButton.setVisibility(View.GONE);
        selectedOverlay.setVisibility(View.VISIBLE);
        photoPlaceholder.setVisibility(View.VISIBLE);
        photoContainer.setVisibility(View.VISIBLE);

        boolean selected = false;
        // Positions without a recorded flag are shown as not selected.
        if(imagePosition < selections.size()) {
            selected = selections.get(imagePosition);
        }
        selectableView.setListener(null); // we don't want to call listener for this
        selectableView.setSelected(selected);
        selectableView.setClickable(true);
        // Reporting edit mode as always on makes every cell selectable by tapping.
        selectableView.setEditModeInformer(new SelectableRelativeLayout.EditModeInformer() {
            @Override
            public boolean isInEditMode() {
                return true;
            }
        });
        // The listener is attached only after the stored state is applied, so only user taps write
        // back into selections.
        selectableView.setListener(new SelectableRelativeLayout.Listener() {
            @Override
            public void didChangeSelection(View selectableLayout) {
                if (imagePosition < selections.size()) {
                    // Removing and then inserting at the same index replaces that photo's flag
                    // without shifting the others.
                    selections.remove(imagePosition);
                    selections.add(imagePosition, selectableView.isSelected());
                }
            }
        });
        selectedOverlay.setAlpha(selected ? 1 : 0);
        photoImageView.setImageDrawable(null);
        // The image URL is chosen by the cell's pixel size, and fit().centerCrop() scales the
        // loaded image to fill the cell.
        String url = FacebookPhotoAdapter.getClosestSizeUrl(photos.get(imagePosition).images, cellWidth, cellHeight);
        if (url != null) {
            Picasso.with(selectableView.getContext()).load(url).fit().centerCrop().into(photoImageView);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space in the grid.
            selectableView.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    public ArrayList<Boolean> getSelections() {
        // Returns the live list, so the caller reads the current selection state directly.
        return selections;
    }

    @Override
    public int getItemPosition(Object object) {
        // This is needed for notifying data set changed
        return POSITION_NONE;
    }
}
