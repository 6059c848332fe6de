/*
 * Builds the top item of a profile screen: a swipeable photo pager with a page indicator, the
 * certified badge, and a "first name, age" label, all bound to the inherited user when adaptView
 * runs. The class registers itself with the credits manager and the non-premium direct-message
 * manager at construction. Whenever they notify it, it rewrites whichever credit and message-count
 * text views the overlay builders last stored in its fields. The builders create overlay controls
 * in code: add photo, edit profile, credits, message counts, photo count,
 * yes/no/message/save-for-later match buttons and chat now. Each wires its clicks to navigation,
 * analytics and a change in the user's match status. Match changes reach the Listener only after
 * the button animation has finished.
 */
package com.obroria.jelly.profile.edit.items;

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
import com.obroria.jelly.util.pageindicator.IconPageIndicator;
import com.obroria.jelly.util.touch.ClickDetector;
import com.obroria.jelly.util.transformers.DimParallaxTransformer;
import com.obroria.jelly.util.typeface.JellyTypeface;
import com.obroria.jelly.util.typeface.TextViewDefaultTypeface;
import com.obroria.jelly.util.typeface.TextViewDefaultTypefaceShadow;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves three roles: a view item, an observer of credit changes and Observable message counts,
 * and a receiver of list and header scroll events from the profile list adapter.
 */
public class ViewEditMain extends EditProfileItem implements CreditsManager.Observer, Observer, ViewProfileListAdapter.listScrollListener {
    /**
     * Callback fired after a yes, no or successful direct-message tap, once the tapped button's
     * animation time has passed, so the host can react to the new match status.
     */
    public interface Listener {
        public void viewProfileMainDidUpdateMatchStatus();
    }
    private Fragment fragment;
    private Activity activity;

    private TextView txtName;
    private ViewPager viewPager;
    private Listener listener;
    /**
     * Page shown first after the adapter is set; this class never assigns it, so it holds the int
     * default of 0.
     */
    private int startIndex;
    /**
     * Chooses between the plain gallery adapter and the non-premium wrapper, and whether the page
     * indicator's visibility is managed here.
     */
    private boolean isShowingNonPremiumView;

    /**
     * Latest credits label built by addCreditsToOverlay; stays null until that runs, which is why
     * creditsDidChange checks for null.
     */
    private TextView currentCreditsTextView;
    /**
     * Holds whichever direct-message count label was built last: the overlay label or the badge on
     * the message button, as both builders assign it.
     */
    private TextView currentNonpremiumDirectMessagesTextView;
    /**
     * Only addNonPremiumDirectMessagesToOverlay sets this icon, so it stays null if only the
     * match-options builder has run.
     */
    private ImageView currentNonpremiumDirectMessagesIcon;

    /**
     * Registration happens here rather than in adaptView, so counts are pushed to this item even
     * before its view exists; the callbacks tolerate missing views.
     */
    public ViewEditMain(Activity activity, Fragment fragment, Listener listener, boolean isShowingNonPremiumView) {
        super();
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.isShowingNonPremiumView = isShowingNonPremiumView;

        Jelly.creditsManager().addObserver(this);
        Jelly.nonPremiumDirectMessageManager().addObserver(this);
    }

    @Override
    public int layoutID() {
        return R.layout.view_profile_main;
    }

    @Override
    public void adaptView(View v) {
        setupViewPager(v);

        final RelativeLayout overlayContainer = (RelativeLayout)v.findViewById(R.id.view_profile_main_overlay_container);
        setupOverlay(overlayContainer);

        v.findViewById(R.id.view_profile_main_certified).setVisibility(user.isCertified() ? View.VISIBLE : View.INVISIBLE);

        txtName = (TextView) v.findViewById(R.id.proflie_main_name);
        // The label is the first name, a comma and the age computed from the birth date, for
        // example a first name followed by ", 27".
        txtName.setText(NameUtil.getFirstName(user.getFullName()) + ", " + AgeUtil.getAge(user.getBirthDate()));

        ShadowUtil.applyShadow(txtName, 1.0f, 0.5f);
    }

    private void setupViewPager(View v) {
        // The adapter gets its own copy of the profile picture list. Tapping any page opens album
        // 0, and the tapped position is passed along as startItem.
        ImageGalleryPagerAdapter pagerAdapter = new ImageGalleryPagerAdapter(activity, new ArrayList<AbstractPicture>(user.getProfilePictures()), new ImageGalleryPagerAdapter.OnClickListener() {
            @Override
            public void onClick(View v, int position) {
                openPhotoGallery(0, true, position);
            }
        });
        // Layout params the gallery adapter applies to its per-page tag view: wrap-size and pinned
        // to the right edge, centred vertically.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        pagerAdapter.setTagParams(params);

        viewPager = (ViewPager)v.findViewById(R.id.view_profile_main_viewpager);

        // In non-premium mode the gallery adapter is wrapped rather than replaced. The cast
        // requires the hosting activity to be a PanelSwitchingActivity, or a ClassCastException is
        // thrown here.
        if (!isShowingNonPremiumView) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            viewPager.setAdapter(new NonPremiumPagerAdapter((PanelSwitchingActivity)activity, pagerAdapter));
        }
        viewPager.setPageTransformer(false, new DimParallaxTransformer());
        IconPageIndicator pageIndicator = (IconPageIndicator) v.findViewById(R.id.view_profile_main_pageindicator);

        // The indicator is bound after the adapter is set so it can read the page count, and
        // notifyDataSetChanged makes it rebuild its icons for that count.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.notifyDataSetChanged();
        // With fewer than two profile pictures, for example one, the indicator is hidden but still
        // takes space. In non-premium mode its visibility is left as the layout defines it.
        if (!isShowingNonPremiumView) {
            pageIndicator.setVisibility(user.getProfilePictures().size() < 2 ? View.INVISIBLE : View.VISIBLE);
        }

        viewPager.setCurrentItem(startIndex);
    }

    private void setupOverlay(RelativeLayout overlay) {
        // Any controls from an earlier adaptView call are discarded, and the container is taken
        // out of the layout entirely.
        overlay.removeAllViews();
        overlay.setVisibility(View.GONE);
    }

    /**
     * Only a ContentSwitcherActivity host starts the photo manager; other hosts ignore the tap.
     * Only the album number travels in the intent, under the key "album".
     */
    protected void openPhotoGallery(int album, boolean shouldAnimate, int startItem) {
        if (activity instanceof ContentSwitcherActivity){
            Intent intent = new Intent(activity, PhotoManagerActivity.class);
            intent.putExtra("album", album);
            activity.startActivity(intent);
        }
    }

    /**
     * Collects every picture in a fixed order: profile, then public, then each Facebook URL
     * wrapped as a FacebookPhoto, then private. For 2, 1, 3 and 0 pictures the list holds 6
     * entries with the Facebook ones at indexes 3 to 5.
     */
    private ArrayList<AbstractPicture> getAllUserPictures() {
        ArrayList<AbstractPicture> pictures = new ArrayList<>();
        pictures.addAll(user.getProfilePictures());
        pictures.addAll(user.getPublicPictures());

        for(String url : user.getFacebookPictures()) {
            // Each Facebook URL becomes a picture owned by this user id; the third constructor
            // argument is passed as null.
            pictures.add(new FacebookPhoto(user.getId(), url, null));
        }

        pictures.addAll(user.getPrivatePictures());

        return pictures;
    }

    /**
     * Clickability is dropped before the 300 ms fade so the button can't be tapped while
     * disappearing. It stays in the layout at alpha 0 and still takes its space.
     */
    private void hideButton(View v) {
        v.setClickable(false);
        v.animate().alpha(0.0f).setDuration(300);
    }

    private void addAddPhotoToOverlay(RelativeLayout overlay) {
        Resources resources = overlay.getContext().getResources();
        // Density converts dp values to pixels. At density 2.0, 12 dp becomes 24 px, and the int
        // cast truncates fractional results such as 12 × 1.5 = 18.0 or 3 × 1.33 = 3.99 → 3.
        float density = resources.getDisplayMetrics().density;

        ImageView addPhoto = new ImageView(overlay.getContext());

        int padding = (int)(12*density);
        addPhoto.setPadding(padding, padding, padding, padding);

        addPhoto.setImageResource(R.drawable.addphoto_ico);
        addPhoto.setBackgroundResource(R.drawable.button_background_selector);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The 53 dp top margin places this button at the same spot as the photo-count button,
        // which uses the same rules.
        params.topMargin = (int)(53*density);

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoGallery(0, false, 0);
            }
        });
        overlay.addView(addPhoto, params);
    }
    private void addEditProfileToOverlay(RelativeLayout overlay) {
        Resources resources = overlay.getContext().getResources();
        float density = resources.getDisplayMetrics().density;

        ImageView editProfile = new ImageView(overlay.getContext());

        // The bottom padding is 14 dp instead of 12, so the icon sits 2 dp higher inside its touch
        // area.
        editProfile.setPadding((int)(12*density), (int)(12*density), (int)(12*density), (int)(14*density));
        editProfile.setImageResource(R.drawable.editprofile_ico);
        editProfile.setBackgroundResource(R.drawable.button_background_selector);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Only a ContentSwitcherActivity host can show the edit fragment. The flag
        // "go_back_after_success" and the "profile-menu" tag go to the fragment switcher, with
        // true as its second argument.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof ContentSwitcherActivity) {
                    Fragment editProfile = new EditProfileFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("go_back_after_success", true);
                    editProfile.setArguments(args);

                    ((ContentSwitcherActivity)activity).getContentFragmentSwitcher()
                            .contentFragmentSwitcherShowFragment(editProfile, true, "profile-menu");
                }
            }
        });
        overlay.addView(editProfile, params);
    }

    private void addCreditsToOverlay(RelativeLayout overlay) {
        Resources resources = overlay.getContext().getResources();
        float density = resources.getDisplayMetrics().density;

        ImageView creditsIcon = new ImageView(overlay.getContext());
        // The icon needs an id so the credits text can anchor to it via ALIGN_TOP, ALIGN_BOTTOM
        // and RIGHT_OF.
        creditsIcon.setId(R.id.view_profile_main_credits_icon);

        int padding = (int)(12*density);
        creditsIcon.setPadding(padding, padding, (int)(3*density), padding);
        creditsIcon.setImageResource(R.drawable.credit_ico);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlay.addView(creditsIcon, iconParams);

        TextView creditsTextView = new TextViewDefaultTypefaceShadow(overlay.getContext());
        // The text view's id is the anchor the direct-message icon uses, so the credits builder
        // must run on the same overlay first for that RIGHT_OF rule to resolve.
        creditsTextView.setId(R.id.view_profile_main_credits_text);
        // Starts from the manager's current balance; later changes arrive through creditsDidChange
        // using the reference stored just below.
        creditsTextView.setText(Jelly.creditsManager().getAvailableCredts()+"");
        creditsTextView.setGravity(Gravity.CENTER);
        creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        creditsTextView.setTextColor(overlay.getContext().getResources().getColor(R.color.text_white));

        currentCreditsTextView = creditsTextView;

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.view_profile_main_credits_icon);
        textParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_profile_main_credits_icon);
        textParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_profile_main_credits_icon);
        overlay.addView(creditsTextView, textParams);
    }

    private void addNonPremiumDirectMessagesToOverlay(RelativeLayout overlay) {
        Resources resources = overlay.getContext().getResources();
        float density = resources.getDisplayMetrics().density;

        ImageView directMessagesIcon = new ImageView(overlay.getContext());
        directMessagesIcon.setId(R.id.view_profile_main_nonpremium_directmessages_icon);

        int padding = (int)(12*density);
        directMessagesIcon.setPadding(padding, padding, (int)(3*density), padding);
        directMessagesIcon.setImageResource(R.drawable.direct_message_profile);

        currentNonpremiumDirectMessagesIcon = directMessagesIcon;

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Anchored to the right of the credits text so both counters form one row along the bottom
        // edge of the overlay.
        iconParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_profile_main_credits_text);
        overlay.addView(directMessagesIcon, iconParams);

        TextView directMessagesTextView = new TextViewDefaultTypefaceShadow(overlay.getContext());
        directMessagesTextView.setText(Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages() + "");
        directMessagesTextView.setGravity(Gravity.CENTER);
        directMessagesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        directMessagesTextView.setTextColor(overlay.getContext().getResources().getColor(R.color.text_white));

        currentNonpremiumDirectMessagesTextView = directMessagesTextView;

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.view_profile_main_nonpremium_directmessages_icon);
        textParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.view_profile_main_nonpremium_directmessages_icon);
        textParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_profile_main_nonpremium_directmessages_icon);
        overlay.addView(directMessagesTextView, textParams);

        // Runs only after both the text and the icon fields are assigned, so both receive the same
        // visibility.
        checkNonpremiumDirectMessagesVisibility();
    }

    private void addNumPhotosToOverlay(RelativeLayout overlay) {
        // The four counts are read before the incomplete check, but an incomplete user still gets
        // no photo button.
        int numProfilePictures = user.getProfilePictures().size();
        int numPublicPictures = user.getPublicPictures().size();
        int numPrivatePictures = user.getPrivatePictures().size();
        int numFacebookPictures = user.getFacebookPictures().size();

        if (user.isIncomplete()) return;
        // A total of 0 or 1 pictures adds nothing. With 1 profile, 2 public and 0 others the total
        // is 3, so the button appears with "3" under it.
        if(numProfilePictures + numPublicPictures + numPrivatePictures + numFacebookPictures <= 1) {
        } else {
            Context context = overlay.getContext();
            Resources resources = context.getResources();
            float density = resources.getDisplayMetrics().density;

            ImageView photos = new ImageView(context);
            photos.setId(R.id.view_profile_main_photos_button);
            int padding = (int)(12*density);
            photos.setPadding(padding, padding, padding, padding);
            photos.setImageResource(R.drawable.photo_counter);
            photos.setBackgroundResource(R.drawable.button_background_selector);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = (int)(53*density);

            photos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoGallery(0, false, 0);
                }
            });
            overlay.addView(photos, params);

            TextView numPhotos = new TextViewDefaultTypefaceShadow(overlay.getContext());
            numPhotos.setText("" + (numProfilePictures+numPublicPictures+numPrivatePictures+numFacebookPictures));
            numPhotos.setGravity(Gravity.CENTER);
            numPhotos.setTextColor(resources.getColor(R.color.text_white));
            numPhotos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            countParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.view_profile_main_photos_button);
            countParams.addRule(RelativeLayout.BELOW, R.id.view_profile_main_photos_button);
            // The negative 12 dp margin pulls the count up by the button's bottom padding, so it
            // overlaps the lower edge of the button.
            countParams.topMargin = (int)(-12*density);

            overlay.addView(numPhotos, countParams);
        }
    }
    private void addMatchOptionsToOverlay(RelativeLayout overlay) {
        Resources resources = overlay.getContext().getResources();
        float density = resources.getDisplayMetrics().density;

        RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(1, 1);
        likeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        final ImageView saveForLater = new ImageView(overlay.getContext());
        saveForLater.setImageResource(R.drawable.saveprofile_ico);
        saveForLater.setBackgroundResource(R.drawable.button_background_selector);
        int padding = (int)(10*density);
        saveForLater.setPadding(0, padding, 0, padding);

        // An id in the saved set turns the icon upside down. The rotation is animated over 100 ms
        // rather than set directly.
        float savedProfileRotation = 0;
        if (user != null && SaveForLaterUtil.savedProfileIds.contains(user.getId())) {
            savedProfileRotation = 180;
        }
        saveForLater.animate().rotation(savedProfileRotation).setDuration(100);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(40*density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Status 0 means undecided. Only then are save-for-later, no and yes added. The click
        // handlers below set 1 for yes, 2 for no and 3 for a sent direct message.
        if (user.getUserMatchStatus() == 0) {
            overlay.addView(saveForLater, params2);
        }

        saveForLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jelly.analyticsTracker().trackEvent("core", "saveforlater", "profile", -1l, null);
                // SaveForLaterUtil receives the icon itself, so it can toggle the saved state and
                // the icon's look together.
                SaveForLaterUtil.saveOrUndo(activity, user.getId(), saveForLater);
            }
        });

        // Children aren't clipped, so buttons that scale up to 1.1× on touch can draw outside this
        // row.
        LinearLayout linearLayout = new LinearLayout(overlay.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setClipToPadding(false);
        linearLayout.setClipChildren(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlay.addView(linearLayout, layoutParams);

        final ImageView noImageView = new ImageView(overlay.getContext());
        noImageView.setImageResource(R.drawable.no_btn);
        noImageView.setClickable(true);

        LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noParams.rightMargin = padding;

        if (user.getUserMatchStatus() == 0) {
            linearLayout.addView(noImageView, noParams);
        }


        final FrameLayout sendMessageLayout = new FrameLayout(overlay.getContext());
        sendMessageLayout.setClickable(true);

        LinearLayout.LayoutParams sendMessageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sendMessageParams.rightMargin = padding;

        ImageView sendMessage = new ImageView(overlay.getContext());
        sendMessage.setImageResource(R.drawable.msg_btn);
        sendMessageLayout.addView(sendMessage);

        // Small white count badge pinned to the bottom-right corner of the message button.
        TextView numDirectMessages = new TextView(overlay.getContext());
        numDirectMessages.setTypeface(JellyTypeface.getAppTypeface(overlay.getContext(), JellyTypeface.Style.HelveticaLTBold));
        numDirectMessages.setText(Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages() + "");
        numDirectMessages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        numDirectMessages.setTextColor(Color.WHITE);
        numDirectMessages.setBackgroundResource(R.drawable.bblue_rounded_rect);
        int numberPadding = (int)(3*density);
        numDirectMessages.setPadding(numberPadding, 0,numberPadding,0);

        // This replaces any overlay label stored earlier. The visibility check then sets the badge
        // and, if it exists, the stored icon; a null icon throws after the badge is updated, and
        // the check's catch absorbs that.
        currentNonpremiumDirectMessagesTextView = numDirectMessages;
        checkNonpremiumDirectMessagesVisibility();

        FrameLayout.LayoutParams numDirectMessagesParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        numDirectMessagesParams.bottomMargin = numDirectMessagesParams.rightMargin = (int)(5*density);
        numDirectMessagesParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        sendMessageLayout.addView(numDirectMessages, numDirectMessagesParams);

        // The message button joins the row only when direct messages are allowed. Its touch
        // handler below is still attached, but a view never added can't be tapped.
        if (DirectMessageHelper.isDirectMessageAllowed) {
            linearLayout.addView(sendMessageLayout, sendMessageParams);
        }


        final ImageView yesImageView = new ImageView(overlay.getContext());
        yesImageView.setClickable(true);
        yesImageView.setImageResource(R.drawable.yes_btn);

        LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (user.getUserMatchStatus() == 0) {
            linearLayout.addView(yesImageView, yesParams);
        }


        // A yes tap records status 1 for the fragment and fades the other three buttons. The
        // listener waits for the delay returned by the yes button's disappear animation, so it
        // fires after the button has gone.
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(yesImageView, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("core", "yes", "profile", -1l, null);
                user.setUserMatchStatus(1, fragment, true);
                hideButton(saveForLater);
                hideButton(noImageView);
                hideButton(sendMessageLayout);
                int duration = ButtonAnimatorUtil.scaleUpAndDisappearDown(yesImageView);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.viewProfileMainDidUpdateMatchStatus();
                    }
                }, duration);

            }
        }));

        // Mirrors the yes handler with status 2, fading save-for-later, yes and message instead.
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(noImageView, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("core", "no", "profile", -1l, null);
                user.setUserMatchStatus(2, fragment, true);
                hideButton(saveForLater);
                hideButton(yesImageView);
                hideButton(sendMessageLayout);
                int duration = ButtonAnimatorUtil.scaleUpAndDisappearDown(noImageView);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.viewProfileMainDidUpdateMatchStatus();
                    }
                }, duration);
            }
        }));

        // A message tap first plays a scale-up-and-back animation. Only after it ends is
        // permission checked. If sending is possible, the other buttons fade, status becomes 3 and
        // the listener fires.
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(sendMessageLayout, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("core", "msg", "profile", -1l, null);
                final int duration = ButtonAnimatorUtil.scaleUpAndBack(sendMessageLayout);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DirectMessageHelper.canSendDirectMessage()) {
                            hideButton(saveForLater);
                            hideButton(yesImageView);
                            hideButton(noImageView);
                            user.setUserMatchStatus(3);
                            if (listener != null)
                                listener.viewProfileMainDidUpdateMatchStatus();
                        }
                        // Called whether or not canSendDirectMessage returned true; the helper
                        // decides what a refused request shows.
                        DirectMessageHelper.directMessageRequested(activity, user);
                    }
                }, duration);
            }
        }));
    }

    private void addChatNowToOverlay(RelativeLayout overlay) {
        Resources resources = overlay.getContext().getResources();
        float density = resources.getDisplayMetrics().density;

        final TextView chatNow = new TextViewDefaultTypeface(overlay.getContext());
        chatNow.setBackgroundResource(R.drawable.whitebutton);
        // MULTIPLY tints the white background drawable with the green colour while keeping its
        // shading.
        chatNow.getBackground().setColorFilter(resources.getColor(R.color.jelly_green), PorterDuff.Mode.MULTIPLY);
        chatNow.setText(R.string.chat_now);
        chatNow.setGravity(Gravity.CENTER);
        chatNow.setTextColor(resources.getColor(R.color.text_white));
        chatNow.setPadding(0, 0, 0, (int)(0*density));

        // Fixed 111 × 30 dp pill centred on the bottom edge, lifted 10 dp from it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(111*density), (int)(30*density));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int)(10*density);
        overlay.addView(chatNow, params);

        chatNow.setClickable(true);
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(chatNow, 1.1f, new ClickDetector(activity, new ClickDetector.Listener() {
            @Override
            public void onClick() {
                // Navigation to chat waits for the returned animation duration, so the press
                // animation finishes before the screen changes.
                final int duration = ButtonAnimatorUtil.scaleAndBack(chatNow, 1.1f);

                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GoToChatItem(activity, user).doAction();
                    }
                }, duration);
            }
        }));
    }

    @Override
    public void creditsDidChange(int newCredits) {
        if (currentCreditsTextView != null) {
            currentCreditsTextView.setText("" + newCredits);
        }
    }

    @Override
    public void onListScroll(float scrollFactor) {

    }

    @Override
    public void onHeaderScroll(float scrollFactor) {
        viewPager.setY(scrollFactor*350);
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            currentNonpremiumDirectMessagesTextView.setText(Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages() + "");
            checkNonpremiumDirectMessagesVisibility();
        } catch (Exception e) {

        }
    }

    /**
     * The count and icon show only when at least one message is available and there is no store
     * subscription. For example, 3 messages and unsubscribed gives VISIBLE, while 0 messages or an
     * active subscription gives GONE. The text is updated before the icon.
     */
    private void checkNonpremiumDirectMessagesVisibility() {
        try {
            int checkHasNumMessages = Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages();
            int visibility = (checkHasNumMessages > 0 && !Jelly.storeManager().isSubscribed()) ? View.VISIBLE : View.GONE;
            currentNonpremiumDirectMessagesTextView.setVisibility(visibility);
            currentNonpremiumDirectMessagesIcon.setVisibility(visibility);
        } catch (Exception e) {}
    }
}
