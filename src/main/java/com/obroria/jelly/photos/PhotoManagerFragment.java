/*
 * Builds the album pager with three tabs, or four when a Facebook tab applies. It binds the pager
 * to a title indicator and keeps PhotoManager's selected album in step with the visible page. In
 * the four-tab layout the Facebook album (id 3) sits at page 2 and the private album (id 2) at
 * page 3. Page positions and album ids are therefore swapped for 2 and 3 in both directions: when
 * a page is selected, and when onResume restores the page from the manager. The manager is only
 * obtained when the host is PhotoManagerActivity.
 */
package com.obroria.jelly.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.obroria.jelly.R;
import com.obroria.jelly.user.User;
import com.viewpagerindicator.TitlePageIndicator;

public class PhotoManagerFragment extends Fragment {

    private PhotoManager photoManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        View view = inflater.inflate(R.layout.photo_manager, parent, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof PhotoManagerActivity) {
            photoManager = ((PhotoManagerActivity) getActivity()).getPhotoManager();
        }
        final TabItem[] tabItems;
        // Shown only for a current user with a non-null Facebook picture list and either a
        // Facebook access token or at least one picture already in that list. It is final because
        // the page listener reads it.
        final boolean showFacebookTab = User.getCurrentUser() != null &&
                User.getCurrentUser().getFacebookPictures() != null &&
                (AccessToken.getCurrentAccessToken() != null
                        || User.getCurrentUser().getFacebookPictures().size() > 0);
        if (showFacebookTab) {
            // The second argument is the album id, so here the screen order (0, 1, 3, 2) differs
            // from the id order.
            tabItems = new TabItem[]{
                    new AlbumTabItem(R.string.album_profile, 0),
                    new AlbumTabItem(R.string.album_public, 1),
                    new AlbumTabItem(R.string.album_facebook, 3),
                    new AlbumTabItem(R.string.album_private, 2)};
        } else {
            tabItems = new TabItem[]{
                    new AlbumTabItem(R.string.album_profile, 0),
                    new AlbumTabItem(R.string.album_public, 1),
                    new AlbumTabItem(R.string.album_private, 2)};
        }
        PhotoManagerPagerAdapter adapter =
                new PhotoManagerPagerAdapter(getActivity(), getChildFragmentManager(), tabItems);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.photo_manager_pager);
        pager.setAdapter(adapter);
        final TitlePageIndicator pageIndicator =
                (TitlePageIndicator) view.findViewById(R.id.photo_manager_tabpageindicator);
        pageIndicator.setViewPager(pager);
        // Each callback is passed on to the indicator so it keeps tracking the pager while this
        // listener also updates the album.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionBase, float positionOffset,
                                       int positionOffsetPx) {
                pageIndicator.onPageScrolled(positionBase, positionOffset, positionOffsetPx);
            }

            @Override
            public void onPageSelected(int i) {
                pageIndicator.onPageSelected(i);
                if (photoManager != null) {
                    // With the Facebook tab, page 2 selects album 3 and page 3 selects album 2;
                    // otherwise page i selects album i.
                    if (i == 2 && showFacebookTab) {
                        photoManager.updateAlbumSelection(3);
                    } else if (i == 3 && showFacebookTab) {
                        photoManager.updateAlbumSelection(2);
                    } else {
                        photoManager.updateAlbumSelection(i);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                pageIndicator.onPageScrollStateChanged(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager's album id is used as a page index and needs the same 2/3 swap back; for
        // example, album 3 opens page 2 when four tabs exist.
        int albumPos = photoManager.getAlbumID();
        ViewPager pager = (ViewPager) getView().findViewById(R.id.photo_manager_pager);
        if (pager.getAdapter().getCount() > 3) { // 4 tab item layout
            if (albumPos == 3) {
                albumPos = 2;
            } else if (albumPos == 2){
                albumPos = 3;
            }
        }
        pager.setCurrentItem(albumPos);
    }
}
