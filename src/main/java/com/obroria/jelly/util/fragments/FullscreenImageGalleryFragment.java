/*
 * Shows a swipeable fullscreen gallery of the pictures passed in the "images" argument. It opens
 * at "current_image", or at the page saved across recreation. While the view exists, the action
 * bar controller is set to buttons only and the support action bar is hidden; onDestroyView shows
 * the action bar again. Back and edit buttons are wired up but left hidden.
 */
package com.obroria.jelly.util.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obroria.jelly.R;
import com.obroria.jelly.photos.PhotoEditorActivity;
import com.obroria.jelly.profile.view.ImageGalleryPagerAdapter;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.AbstractPicture;
import com.obroria.jelly.util.transformers.DimParallaxTransformer;

import java.util.ArrayList;

public class FullscreenImageGalleryFragment extends FragmentsContainerFragment {

    /**
     * Kept so that onSaveInstanceState and the edit button can read the current page.
     */
    private ViewPager viewPager;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_view_pager, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider)getActivity()).getActionBarController().setState(ActionBarController.State.ButtonsOnly);
        }

        // The "images" argument is required. Entries that are not AbstractPicture are skipped, so
        // page indices count only the pictures kept.
        ArrayList<Parcelable> imagesParcelable = getArguments().getParcelableArrayList("images");
        ArrayList<AbstractPicture> images = new ArrayList<>();
        for (Parcelable p : imagesParcelable) {
            if (p instanceof AbstractPicture) {
                images.add((AbstractPicture) p);
            }
        }
        int currentImage = getArguments().getInt("current_image");
        // The saved page wins over the argument, so rotation keeps the page the user swiped to.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_image")) {
            currentImage = savedInstanceState.getInt("current_image");
        }

        ImageGalleryPagerAdapter pagerAdapter = new ImageGalleryPagerAdapter(getActivity(), images, null);
        pagerAdapter.setFitCenter(true);
        viewPager = (ViewPager)view.findViewById(R.id.gallery_view_pager);
        viewPager.setPageTransformer(false, new DimParallaxTransformer());
        viewPager.setAdapter(pagerAdapter);
        // False jumps straight to the page without a smooth scroll.
        viewPager.setCurrentItem(currentImage, false);

        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }

        ImageButton backButton = (ImageButton)getView().findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The listener stays attached, but it only fires if the button is made visible.
        backButton.setVisibility(View.GONE);

        ImageButton editButton = (ImageButton)getView().findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = new Intent(getActivity(), PhotoEditorActivity.class);
                // Passes the page index as "photo", not the picture object.
                editIntent.putExtra("photo",viewPager.getCurrentItem());
                getActivity().startActivity(editIntent);
            }
        });

        editButton.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated to restore the page.
        outState.putInt("current_image", viewPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the action bar that onViewCreated hid.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        }
    }
}
