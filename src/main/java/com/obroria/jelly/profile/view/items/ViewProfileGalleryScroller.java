/*
 * Shows all of the user's photos in a three-column staggered grid: public pictures first, then
 * Facebook pictures wrapped as photo objects, then private pictures. Tapping a photo, or on one's
 * own profile the add button, opens the full photo gallery through a temporary main-profile item.
 * A start index is kept in saved instance state under a fixed key.
 */
package com.obroria.jelly.profile.view.items;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.profile.LayoutAdapter;
import com.obroria.jelly.user.facebook.FacebookPhoto;

import java.util.ArrayList;

public class ViewProfileGalleryScroller extends ViewProfileItem {
    private Activity activity;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private int startIndex;
    private ViewPager pager;

    public ViewProfileGalleryScroller(Activity activity) {
        this.activity = activity;
    }

    public int layoutID() {
        return R.layout.view_profile_gallery_scroller;
    }

    public void adaptView(View view) {
        final int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        View leftArrow = view.findViewById(R.id.view_profile_gallery_scroller_left_ico);
        View rightArrow = view.findViewById(R.id.view_profile_gallery_scroller_right_ico);
        View addNew = view.findViewById(R.id.addnew_ico);


        // The list is raw because it mixes the user's picture objects with FacebookPhoto objects;
        // its order is the grid order that openPhotoGallery's index refers to.
        final ArrayList photo = new ArrayList<>(this.user.getPublicPictures());

        for (String phto :
        this.user.getFacebookPictures()) {
            photo.add(new FacebookPhoto(this.user.getId(),phto,null));
        }
        photo.addAll(this.user.getPrivatePictures());

        // The add button is optional in the layout; when present, it shows only on one's own
        // profile and opens the gallery at the first grid photo.
        if (addNew != null) {
            if (isCurrentUser()) {
                addNew.setVisibility(View.VISIBLE);
                addNew.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openPhotoGallery(0);
                    }
                });
            } else {
                addNew.setVisibility(View.GONE);
            }
        }

        // Both arrows stay hidden in this layout.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        mRecyclerView.setHasFixedSize(true);
        // 3 columns.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Each grid cell's tag holds its index; clicks on cells without an Integer tag are
        // ignored.
        LayoutAdapter adapter = new LayoutAdapter(activity,mRecyclerView, 0, photo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof Integer)
                openPhotoGallery((int)view.getTag());
            }
        });
        mRecyclerView.setAdapter(adapter);
        // No photos hides the grid. One to three photos fit one row, so the height is fixed at
        // density times 125 px. The density is cast to int first, so 2.625 gives 250 px.
        if (photo.size()==0){
            mRecyclerView.setVisibility(View.GONE);
        } else if (photo.size()<4){
            mRecyclerView.getLayoutParams().height =(int)activity.getResources().getDisplayMetrics().density*125;
        }
    }

    public void openPhotoGallery(int index) {
        ViewProfileMain profileMain = new ViewProfileMain(this.activity, null, null, false);
        profileMain.setUser(this.user);
        profileMain.setIsCurrentUser(isCurrentUser());
        // The grid index is shifted by the number of profile pictures, so grid index 2 with 4
        // profile pictures opens gallery index 6.
        profileMain.openPhotoGallery(1, true, index + this.user.getProfilePictures().size());
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is saved only while a pager is set.
        if (this.pager != null) {
            this.startIndex = this.pager.getCurrentItem();
            outState.putInt("gallery_scroller_start_index", this.startIndex);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing bundle or key restores 0.
        this.startIndex = savedInstanceState != null ? savedInstanceState.getInt("gallery_scroller_start_index", 0) : 0;
    }
}
