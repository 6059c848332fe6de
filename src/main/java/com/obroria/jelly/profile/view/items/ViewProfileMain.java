/*
 * Builds the top part of a profile screen: a swipeable picture pager, a "first name, age" label, a
 * certified badge and an overlay that shows the current user's available credits and remaining
 * non-premium direct messages. adaptView runs the setup, calling setupViewPager and then
 * setupOverlay. The view references those steps store are later refreshed by the credits and
 * direct-message observers that the constructor registers. Tapping a picture goes through
 * openPhotoGallery, which navigates only when the host activity is a ContentSwitcherActivity. The
 * pager position is kept across recreation in startIndex, which takes effect only when
 * setupViewPager runs, so a restore must come before adaptView.
 */
package com.obroria.jelly.profile.view.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.credits.CreditsManager;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.photos.PhotoGalleryFragment;
import com.obroria.jelly.photos.PhotoManagerActivity;
import com.obroria.jelly.premium.DirectMessageHelper;
import com.obroria.jelly.profile.edit.EditProfileFragment;
import com.obroria.jelly.profile.view.ImageGalleryPagerAdapter;
import com.obroria.jelly.profile.view.NonPremiumPagerAdapter;
import com.obroria.jelly.profile.view.ViewProfileListAdapter;
import com.obroria.jelly.user.AbstractPicture;
import com.obroria.jelly.user.SaveForLaterUtil;
import com.obroria.jelly.user.actions.GoToChatItem;
import com.obroria.jelly.user.facebook.FacebookPhoto;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.ShadowUtil;
import com.obroria.jelly.util.fragments.FullscreenImageGalleryFragment;
import com.obroria.jelly.util.pageindicator.IconPageIndicator;
import com.obroria.jelly.util.touch.ClickDetector;
import com.obroria.jelly.util.transformers.DimParallaxTransformer;
import com.obroria.jelly.util.typeface.JellyTypeface;
import com.obroria.jelly.util.typeface.TextViewDefaultTypeface;
import com.obroria.jelly.util.typeface.TextViewDefaultTypefaceShadow;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ViewProfileMain extends ViewProfileItem implements CreditsManager.Observer, Observer,
        ViewProfileListAdapter.listScrollListener {

    public interface Listener {
        void viewProfileMainDidUpdateMatchStatus();
    }

    /**
     * Set by addCreditsToOverlay and written by creditsDidChange; it stays null until the overlay
     * has been built for the current user, which is why creditsDidChange checks it.
     */
    private TextView currentCreditsTextView;
    /**
     * The icon and its count (next field) are shown or hidden together by
     * checkNonpremiumDirectMessagesVisibility; addMatchOptionsToOverlay also points the count
     * field at its own badge, so whichever builder ran last is what update() refreshes.
     */
    private ImageView currentNonpremiumDirectMessagesIcon;
    private TextView currentNonpremiumDirectMessagesTextView;

    private TextView txtName;

    /**
     * The fragment is handed to setUserMatchStatus on yes/no; the activity is cast to
     * ContentSwitcherActivity for navigation and, in non-premium mode, to PanelSwitchingActivity.
     */
    private Fragment fragment;
    private Activity activity;

    private Listener listener;

    /**
     * When true, the pager is wrapped in NonPremiumPagerAdapter, the indicator's visibility is
     * left as the layout sets it, and the fullscreen gallery gets only the first profile picture.
     */
    private boolean isShowingNonPremiumView;

    private ViewPager viewPager;

    /**
     * Page the pager opens on: 0 by default, captured in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private int startIndex;

    public ViewProfileMain(Activity activity, Fragment fragment, Listener listener, boolean isShowingNonPremiumView) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.isShowingNonPremiumView = isShowingNonPremiumView;

        // Registering here means change notifications can arrive before adaptView has created any
        // views, so the handlers tolerate null view fields.
        Jelly.creditsManager().addObserver(this);
        Jelly.nonPremiumDirectMessageManager().addObserver(this);
    }

    @Override
    public void adaptView(View view) {
        setupViewPager(view);

        // The second-row container may be absent from the inflated layout, in which case
        // findViewById gives null; setupOverlay and addNonPremiumDirectMessagesToOverlay check for
        // that, but the first container is used without a check.
        RelativeLayout overlayView = (RelativeLayout)view.findViewById(R.id.view_profile_main_overlay_container);
        RelativeLayout overlayView2 = (RelativeLayout)view.findViewById(R.id.view_profile_main_overlay_container_row2);
        setupOverlay(overlayView, overlayView2);

        // INVISIBLE rather than GONE keeps the badge's space in the layout whether or not the user
        // is certified.
        view.findViewById(R.id.view_profile_main_certified).setVisibility(
                user.isCertified() ? View.VISIBLE : View.INVISIBLE
        );

        txtName = (TextView)view.findViewById(R.id.proflie_main_name);
        // With a first name of Anna and an age of 29 this reads "Anna, 29".
        txtName.setText(NameUtil.getFirstName(user.getFullName()) + ", " + AgeUtil.getAge(user.getBirthDate()));
        ShadowUtil.applyShadow(txtName, 1f, 0.5f);
    }

    /**
     * Builds the picture adapter from the user's profile pictures only, wraps it for non-premium
     * viewing, binds the page indicator and jumps to startIndex. The profile list is copied into a
     * new ArrayList, so the adapter holds its own list object.
     */
    private void setupViewPager(View view) {
        // Create pager based on user
        ImageGalleryPagerAdapter pagerAdapter = new ImageGalleryPagerAdapter(
                activity,
                new ArrayList<AbstractPicture>(user.getProfilePictures()),
                new ImageGalleryPagerAdapter.OnClickListener() {
                    @Override
                    public void onClick(View view, int index) {
                        // Album 0 with checkPrivate true sends other users' profiles to the
                        // fullscreen gallery at the tapped page, even when they have several
                        // pictures.
                        openPhotoGallery(0, true, index);
                    }
                });
        pagerAdapter.setFaceCenter(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        pagerAdapter.setTagParams(params);

        // Attach to viewpager
        viewPager = (ViewPager)view.findViewById(R.id.view_profile_main_viewpager);

        if (!isShowingNonPremiumView) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            // The cast requires the host to be a PanelSwitchingActivity in non-premium mode, or it
            // throws ClassCastException.
            NonPremiumPagerAdapter premiumPagerAdapter = new NonPremiumPagerAdapter(
                    (PanelSwitchingActivity) activity,
                    pagerAdapter
            );
            viewPager.setAdapter(premiumPagerAdapter);
        }

        // Setup transformer
        viewPager.setPageTransformer(false, new DimParallaxTransformer());

        // The pager transformer is set before the indicator is bound; the indicator is bound only
        // after an adapter is in place, so notifyDataSetChanged sees the final page count.
        IconPageIndicator pageIndicator = (IconPageIndicator)view.findViewById(R.id.view_profile_main_pageindicator);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.notifyDataSetChanged();

        // One picture or none hides the dots, e.g. a single profile picture makes the indicator
        // INVISIBLE, while two make it VISIBLE.
        if (!isShowingNonPremiumView)
            pageIndicator.setVisibility(user.getProfilePictures().size() < 2 ? View.INVISIBLE : View.VISIBLE);

        // ViewPager clamps an index past the last page, so a stale saved index from a user who has
        // since lost pictures still lands on a valid page.
        viewPager.setCurrentItem(startIndex);
    }

    /**
     * Both containers are emptied first so that running adaptView again does not stack duplicate
     * overlay views.
     */
    private void setupOverlay(RelativeLayout overlayView, RelativeLayout overlayView2) {
        overlayView.removeAllViews();

        if (overlayView2 != null) {
            overlayView2.removeAllViews();
        }

        if (isCurrentUser()) {
            overlayView.setVisibility(View.VISIBLE);
            if (overlayView2 != null) {
                overlayView2.setVisibility(View.VISIBLE);
            }

            addCreditsToOverlay(overlayView);
            // Passed even when the second row is null; that method returns early in that case.
            addNonPremiumDirectMessagesToOverlay(overlayView2);
        } else {
            overlayView.setVisibility(View.GONE);

            if (overlayView2 != null) {
                overlayView2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For the current user this always opens PhotoManagerActivity on the given album. For anyone
     * else it counts all four picture lists: with one picture in total, in non-premium mode, or
     * when checkPrivate is set, it shows the fullscreen gallery at currentIndex; otherwise it
     * opens PhotoGalleryFragment for the whole user. Example: 2 profile and 1 public picture with
     * checkPrivate false in premium mode gives a total of 3, so the album gallery opens.
     */
    protected void openPhotoGallery(int startAlbum, boolean checkPrivate, int currentIndex) {
        if (!(activity instanceof ContentSwitcherActivity))
            return;

        if (isCurrentUser()) {
            Intent i = new Intent(activity, PhotoManagerActivity.class);
            i.putExtra("album", startAlbum);
            activity.startActivity(i);
        } else {
            int totalPictures = user.getPrivatePictures().size() + user.getProfilePictures().size()
                    + user.getFacebookPictures().size() + user.getPublicPictures().size();
            boolean multiplePictures = (totalPictures > 1);

            if (!multiplePictures || isShowingNonPremiumView || checkPrivate) {
                // Only reachable here when the total is 0 or 1, and 0 means there is nothing to
                // show.
                if (totalPictures <= 0)
                    return;

                ArrayList<AbstractPicture> pictures;

                if (isShowingNonPremiumView) {
                    pictures = new ArrayList<>();
                    // Only the first profile picture is offered in non-premium mode, whatever page
                    // was tapped.
                    pictures.add(user.getProfilePictures().get(0));
                } else {
                    // Profile pictures come first in this list, so a page index from the pager
                    // (which holds only profile pictures) points at the same picture here.
                    pictures = getAllUserPictures();
                }

                FullscreenImageGalleryFragment fragment = new FullscreenImageGalleryFragment();

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("images", pictures);
                bundle.putInt("current_image", currentIndex);

                fragment.setArguments(bundle);

                ContentSwitcherActivity csa = (ContentSwitcherActivity)activity;
                csa.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(
                        fragment,
                        true,
                        "profile-menu",
                        true
                );
            } else {
                Fragment fragment = new PhotoGalleryFragment();

                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);

                fragment.setArguments(bundle);

                ContentSwitcherActivity csa = (ContentSwitcherActivity)activity;
                csa.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(
                        fragment,
                        true,
                        "profile-menu",
                        true
                );
            }
        }
    }

    /**
     * Merges the user's pictures in a fixed order: profile, public, Facebook (each string wrapped
     * as a FacebookPhoto with the user id), then private. Reordering would misalign the indices
     * that openPhotoGallery passes as current_image.
     */
    private ArrayList<AbstractPicture> getAllUserPictures() {
        ArrayList<AbstractPicture> pictures = new ArrayList<>();

        pictures.addAll(user.getProfilePictures());
        pictures.addAll(user.getPublicPictures());

        for (String p: user.getFacebookPictures())
            pictures.add(new FacebookPhoto(user.getId(), p, null));

        pictures.addAll(user.getPrivatePictures());

        return pictures;
    }

    /**
     * Clicks are disabled at once, while the view fades to transparent over 300 ms and keeps its
     * place in the layout.
     */
    private void hideButton(final View view) {
        view.setClickable(false);
        view.animate().alpha(0f).setDuration(300);
    }

    /**
     * Right-aligned button 53 dp from the top with 12 dp padding; at a density of 2 that is 106 px
     * margin and 24 px padding. It opens album 0 without the private check.
     */
    private void addAddPhotoToOverlay(RelativeLayout overlayView) {
        Context context = overlayView.getContext();
        Resources resources = context.getResources();
        float dp = resources.getDisplayMetrics().density;

        ImageView addPhotoView = new ImageView(context);
        int pad = (int)(12 * dp);
        addPhotoView.setPadding(pad, pad, pad, pad);
        addPhotoView.setImageResource(R.drawable.addphoto_ico);
        addPhotoView.setBackgroundResource(R.drawable.button_background_selector);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = (int)(53 * dp);

        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoGallery(0, false, 0);
            }
        });

        overlayView.addView(addPhotoView, params);
    }

    private void addEditProfileToOverlay(RelativeLayout overlayView) {
        Context context = overlayView.getContext();
        Resources resources = context.getResources();
        float dp = resources.getDisplayMetrics().density;

        ImageView editProfileView = new ImageView(context);
        int pad = (int)(12 * dp);
        // The bottom padding is 14 dp, slightly more than the 12 dp on the other sides.
        editProfileView.setPadding(pad, pad, pad, (int)(14 * dp));
        editProfileView.setImageResource(R.drawable.editprofile_ico);
        editProfileView.setBackgroundResource(R.drawable.button_background_selector);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        editProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(activity instanceof ContentSwitcherActivity))
                    return;

                // go_back_after_success is passed as true to the edit screen, which is shown
                // through the three-argument switcher call.
                EditProfileFragment fragment = new EditProfileFragment();

                Bundle bundle = new Bundle();
                bundle.putBoolean("go_back_after_success", true);

                fragment.setArguments(bundle);

                ContentSwitcherActivity csa = (ContentSwitcherActivity)activity;
                csa.getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(
                        fragment,
                        true,
                        "profile-menu"
                );
            }
        });

        overlayView.addView(editProfileView, params);
    }

    private void addCreditsToOverlay(RelativeLayout overlayView) {
        Context context = overlayView.getContext();
        Resources resources = context.getResources();
        float dp = resources.getDisplayMetrics().density;

        // Add credit icon
        ImageView creditIconView = new ImageView(context);
        // The icon needs this id because the count text below positions itself with ALIGN_TOP,
        // ALIGN_BOTTOM and RIGHT_OF against it.
        creditIconView.setId(R.id.view_profile_main_credits_icon);
        int pad = (int)(12 * dp);
        int padSmall = (int)(3 * dp);
        creditIconView.setPadding(pad, pad, padSmall, padSmall);
        creditIconView.setImageResource(R.drawable.credit_ico);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        overlayView.addView(creditIconView, params);

        // Add number of credits TextView
        TextView creditsTextView = new TextViewDefaultTypefaceShadow(context);
        creditsTextView.setId(R.id.view_profile_main_credits_text);
        // Concatenating with "" turns the int into a String; passing the int to setText directly
        // would be treated as a string resource id.
        creditsTextView.setText("" + Jelly.creditsManager().getAvailableCredts());
        creditsTextView.setGravity(Gravity.CENTER);
        creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        creditsTextView.setTextColor(context.getResources().getColor(R.color.text_white));

        // Kept so creditsDidChange can update the number later.
        currentCreditsTextView = creditsTextView;

        // Add to overlay
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.view_profile_main_credits_icon);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_profile_main_credits_icon);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.view_profile_main_credits_icon);

        overlayView.addView(creditsTextView, params);
    }
    
    /**
     * Lays out the direct-message icon and its count in the second row the same way the credits
     * row is built, then applies the visibility rule at once so a subscriber or a count of 0 never
     * shows them.
     */
    private void addNonPremiumDirectMessagesToOverlay(RelativeLayout overlayView) {
        // Check if able to add
        if (overlayView == null)
            return;
    
        Context context = overlayView.getContext();
        Resources resources = context.getResources();
        float dp = resources.getDisplayMetrics().density;
    
        // Add direct messages icon
        ImageView messagesIconView = new ImageView(context);
        messagesIconView.setId(R.id.view_profile_main_nonpremium_directmessages_icon);
        int pad = (int)(12 * dp);
        int padSmall = (int)(3 * dp);
        // Small top and right padding with a larger bottom padding, the mirror image of the
        // credits icon.
        messagesIconView.setPadding(pad, padSmall, padSmall, pad);
        messagesIconView.setImageResource(R.drawable.direct_message_profile);
    
        // Kept, with the count view, for checkNonpremiumDirectMessagesVisibility and update().
        currentNonpremiumDirectMessagesIcon = messagesIconView;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.BELOW, R.id.view_profile_main_credits_text);
    
        overlayView.addView(messagesIconView, params);
        
        // Add number of direct messages TextView
        TextView directMessagesTextView = new TextViewDefaultTypefaceShadow(context);
        // Same "" + int conversion as the credits count, so the number is not read as a resource
        // id.
        directMessagesTextView.setText("" + Jelly.nonPremiumDirectMessageManager()
                .getNumAvailableMessages());
        directMessagesTextView.setGravity(Gravity.CENTER);
        directMessagesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        directMessagesTextView.setTextColor(context.getResources().getColor(R.color.text_white));
    
        currentNonpremiumDirectMessagesTextView = directMessagesTextView;
    
        // Add to overlay
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.view_profile_main_nonpremium_directmessages_icon);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_profile_main_nonpremium_directmessages_icon);
        params.addRule(RelativeLayout.RIGHT_OF,
                    R.id.view_profile_main_nonpremium_directmessages_icon);
    
        overlayView.addView(directMessagesTextView, params);
        
        // Check if should hide
        checkNonpremiumDirectMessagesVisibility();
    }

    /**
     * Counts all four picture lists and adds a right-aligned photo button with the count beneath
     * it. Nothing is added for incomplete users or for one picture or fewer; e.g. 2 profile and 1
     * public picture add the button labelled "3".
     */
    private void addNumPhotosToOverlay(RelativeLayout rootView) {
        // Count number of pictures
        int numPictures = user.getProfilePictures().size()
                + user.getPublicPictures().size()
                + user.getPrivatePictures().size()
                + user.getFacebookPictures().size();

        if (user.isIncomplete() || numPictures <= 1)
            return;

        // Get resources
        Context context = rootView.getContext();
        Resources resources = context.getResources();
        float dp = resources.getDisplayMetrics().density;

        // Add photo count button
        ImageView numPhotosView = new ImageView(context);
        numPhotosView.setId(R.id.view_profile_main_photos_button);
        int pad = (int)(12 * dp);
        numPhotosView.setPadding(pad, pad, pad, pad);
        numPhotosView.setImageResource(R.drawable.photo_counter);
        numPhotosView.setBackgroundResource(R.drawable.button_background_selector);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = (int)(53 * dp);

        numPhotosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoGallery(0, false, 0);
            }
        });

        rootView.addView(numPhotosView, params);

        // Add photo count text
        TextView numPhotosTextView = new TextViewDefaultTypefaceShadow(context);
        numPhotosTextView.setText("" + numPictures);
        numPhotosTextView.setGravity(Gravity.CENTER);
        numPhotosTextView.setTextColor(context.getResources().getColor(R.color.text_white));
        numPhotosTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // ALIGN_PARENT_RIGHT together with ALIGN_LEFT on the button gives the text the button's
        // width, so the centred count sits under it, and the -12 dp top margin pulls it up to
        // overlap the button's bottom edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.view_profile_main_photos_button);
        params.addRule(RelativeLayout.BELOW, R.id.view_profile_main_photos_button);
        params.topMargin = (int)(-12 * dp);

        rootView.addView(numPhotosTextView, params);
    }

    /**
     * Adds save-for-later, no, direct message and yes buttons. Save, no and yes are added only
     * while the match status is 0; the message button is added only when
     * DirectMessageHelper.isDirectMessageAllowed is set. Each tap records analytics, updates
     * state, fades the other buttons and notifies the listener once the animation delay has
     * passed.
     */
    private void addMatchOptionsToOverlay(RelativeLayout rootView) {
        // Get resources
        Context context = rootView.getContext();
        Resources resources = context.getResources();
        float dp = resources.getDisplayMetrics().density;

        // Wrapper params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Save for later button
        final ImageView saveForLaterButton = new ImageView(rootView.getContext());
        saveForLaterButton.setImageResource(R.drawable.saveprofile_ico);
        saveForLaterButton.setBackgroundResource(R.drawable.button_background_selector);
        int savePadding = (int)(10 * dp);
        saveForLaterButton.setPadding(0, savePadding, 0, savePadding);
        // An already saved profile (its id is in savedProfileIds) shows the icon turned 180
        // degrees; a null user or an unsaved one shows it upright.
        saveForLaterButton.animate().rotation(
                user == null || !SaveForLaterUtil.savedProfileIds.contains(user.getId()) ?
                        0 : 180
        ).setDuration(100);

        // No horizontal rule is set, so the 40 dp-wide save button sits at the bottom left of the
        // container.
        params = new RelativeLayout.LayoutParams((int)(40 * dp), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (user.getUserMatchStatus() == 0)
            rootView.addView(saveForLaterButton, params);

        saveForLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jelly.analyticsTracker().trackEvent("core", "saveforlater", "profile", -1L, null);
                SaveForLaterUtil.saveOrUndo(activity, user.getId(), saveForLaterButton);
            }
        });

        // Linearlayout to contain yes/no buttons
        LinearLayout linearLayout = new LinearLayout(rootView.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(savePadding, savePadding, savePadding, savePadding);
        // Turning off clipping lets the buttons grow past the row's bounds during the 1.1x touch
        // scaling without being cut off.
        linearLayout.setClipToPadding(false);
        linearLayout.setClipChildren(false);

        params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rootView.addView(linearLayout, params);

        // No button
        final ImageView noButton = new ImageView(rootView.getContext());
        noButton.setImageResource(R.drawable.no_btn);
        noButton.setClickable(true);

        LinearLayout.LayoutParams noBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        noBtnParams.rightMargin = savePadding;

        if (user.getUserMatchStatus() == 0)
            linearLayout.addView(noButton, noBtnParams);

        final FrameLayout directMessageButton = new FrameLayout(rootView.getContext());
        directMessageButton.setClickable(true);

        LinearLayout.LayoutParams msgBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        msgBtnParams.rightMargin = savePadding;


        ImageView msgBtn = new ImageView(rootView.getContext());
        msgBtn.setImageResource(R.drawable.msg_btn);

        directMessageButton.addView(msgBtn);

        TextView msgLeft = new TextView(rootView.getContext());
        msgLeft.setTypeface(JellyTypeface.getAppTypeface(rootView.getContext(), JellyTypeface.Style.HelveticaLTBold));
        msgLeft.setText("" + Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages());
        msgLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        msgLeft.setTextColor(Color.WHITE);
        msgLeft.setBackgroundResource(R.drawable.bblue_rounded_rect);
        int txtPadding = (int)(3 * dp);
        msgLeft.setPadding(txtPadding, 0, txtPadding, 0);

        // This badge replaces any count view stored by the overlay row, so later updates go here.
        // If the message icon field is still null, the visibility check sets the text first and
        // then fails on the icon, and the exception is swallowed.
        currentNonpremiumDirectMessagesTextView = msgLeft;
        checkNonpremiumDirectMessagesVisibility();

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The count badge sits 5 dp in from the bottom-right corner of the message button.
        lparams.bottomMargin = lparams.rightMargin = (int)(5 * dp);
        lparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        directMessageButton.addView(msgLeft, lparams);

        if (DirectMessageHelper.isDirectMessageAllowed)
            linearLayout.addView(directMessageButton, msgBtnParams);

        // Yes button
        final ImageView yesBtn = new ImageView(rootView.getContext());
        yesBtn.setClickable(true);
        yesBtn.setImageResource(R.drawable.yes_btn);

        LinearLayout.LayoutParams yesBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (user.getUserMatchStatus() == 0)
            linearLayout.addView(yesBtn, yesBtnParams);

        // Yes onclick
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(yesBtn, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                // Yes stores match status 1; the listener is called only after the delay returned
                // by the yes button's exit animation, so the animation can finish first.
                Jelly.analyticsTracker().trackEvent("core", "yes", "profile", -1L, null);

                user.setUserMatchStatus(1, fragment, true);

                hideButton(saveForLaterButton);
                hideButton(noButton);
                hideButton(directMessageButton);

                int delay = ButtonAnimatorUtil.scaleUpAndDisappearDown(yesBtn);

                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.viewProfileMainDidUpdateMatchStatus();
                    }
                }, delay);
            }
        }));

        // No onclick
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(noButton, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                // No stores match status 2, with the same hide-then-notify-after-delay sequence as
                // yes.
                Jelly.analyticsTracker().trackEvent("core", "no", "profile", -1L, null);

                user.setUserMatchStatus(2, fragment, true);

                hideButton(saveForLaterButton);
                hideButton(yesBtn);
                hideButton(directMessageButton);

                int delay = ButtonAnimatorUtil.scaleUpAndDisappearDown(noButton);

                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.viewProfileMainDidUpdateMatchStatus();
                    }
                }, delay);
            }
        }));

        // Message onclick
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(directMessageButton, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                // The permission check runs only after the bounce animation, using the delay it
                // returns.
                Jelly.analyticsTracker().trackEvent("core", "msg", "profile", -1L, null);

                final int delay = ButtonAnimatorUtil.scaleUpAndBack(directMessageButton);

                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only when a message may be sent are the other buttons faded and status 3
                        // stored; directMessageRequested is called in both cases.
                        if (DirectMessageHelper.canSendDirectMessage()) {
                            hideButton(saveForLaterButton);
                            hideButton(yesBtn);
                            hideButton(noButton);

                            user.setUserMatchStatus(3);

                            if (listener != null)
                                listener.viewProfileMainDidUpdateMatchStatus();
                        }

                        DirectMessageHelper.directMessageRequested(activity, user);
                    }
                }, delay);
            }
        }));
    }

    /**
     * Adds a 111x30 dp "chat now" button centred 10 dp above the bottom edge. Its white background
     * is multiplied by the green colour to tint it, and a tap plays a bounce and then runs
     * GoToChatItem after the returned delay.
     */
    private void addChatNowToOverlay(RelativeLayout rootView) {
        Context context = rootView.getContext();
        Resources resources = context.getResources();
        float dp = resources.getDisplayMetrics().density;

        final TextView chatNowButton = new TextViewDefaultTypeface(rootView.getContext());
        chatNowButton.setBackgroundResource(R.drawable.whitebutton);
        chatNowButton.getBackground().setColorFilter(
                resources.getColor(R.color.jelly_green),
                PorterDuff.Mode.MULTIPLY
        );
        chatNowButton.setText(R.string.chat_now);
        chatNowButton.setGravity(Gravity.CENTER);
        chatNowButton.setTextColor(resources.getColor(R.color.text_white));
        chatNowButton.setPadding(0, 0, 0, (int)(0 * dp));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(111 * dp),
                (int)(30 * dp)
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int)(10 * dp);

        rootView.addView(chatNowButton, params);

        chatNowButton.setClickable(true);
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(
                chatNowButton,
                1.1f,
                new ClickDetector(activity, new ClickDetector.Listener() {
                    @Override
                    public void onClick() {
                        final int delay = ButtonAnimatorUtil.scaleAndBack(chatNowButton, 1.1f);

                        Jelly.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new GoToChatItem(activity, user).doAction();
                            }
                        }, delay);
                    }
                })
        );
    }

    @Override
    public int layoutID() {
        return R.layout.view_profile_main;
    }

    @Override
    public void creditsDidChange(int credits) {
        if (currentCreditsTextView != null) {
            // The "" + int form again avoids setText treating the number as a resource id.
            currentCreditsTextView.setText("" + credits);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Without a pager nothing is written, and a later restore falls back to page 0.
        if (viewPager != null) {
            startIndex = viewPager.getCurrentItem();

            savedInstanceState.putInt("main_pager_start_index", startIndex);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        // A null bundle or a missing key both give page 0.
        startIndex = bundle != null ? bundle.getInt("main_pager_start_index", 0) : 0;
    }

    /**
     * Refreshes the direct-message count and its visibility on every notification; the try block
     * covers views that have not been created yet or have been dropped.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            currentNonpremiumDirectMessagesTextView.setText("" + Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages());
            checkNonpremiumDirectMessagesVisibility();
        } catch (Exception ex) {
            // Catch - just incase the views are gone
        }
    }
    
    private void checkNonpremiumDirectMessagesVisibility() {
        try {
            // Shown only while the count is above 0 and there is no subscription: a count of 2
            // while unsubscribed gives VISIBLE, and a count of 0 or an active subscription gives
            // GONE.
            int visibility = (Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages() > 0 &&
                              !Jelly.storeManager().isSubscribed()) ? View.VISIBLE : View.GONE;
    
            currentNonpremiumDirectMessagesTextView.setVisibility(visibility);
            currentNonpremiumDirectMessagesIcon.setVisibility(visibility);
        } catch (Exception ex) {
            // Catch - just incase the views are gone
        }
    }

    @Override
    public void onListScroll(float y) {}

    @Override
    public void onHeaderScroll(float y) {
        // setY takes pixels, so the pager moves 350 px per unit of y; e.g. y = 0.5 places it at
        // 175 px.
        if (viewPager != null)
            viewPager.setY(350 * y);
    }
}
