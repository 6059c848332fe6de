/*
 * Shows other users' profiles one per page and lets the viewer accept, reject, direct-message,
 * undo or chat with the one on screen. A UsersFetcher taken from the activity supplies the list;
 * GlancePagerAdapter turns it into pages, and getUserAtIndex maps a page back to a user, skipping
 * the fetcher's rate and settings-override slots. Button taps write a match status (0 none, 1
 * accepted, 2 rejected, 3 direct message) to the user, redraw the page's GlanceFragment and, after
 * the button animation, usually advance the pager. Pager scroll-state callbacks show or hide the
 * overlay buttons and user details. Each settled page may prune decided or blocked neighbours,
 * prefetch more users and advance an interstitial ad counter.
 */
package com.obroria.jelly.glance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.ads.AdType;
import com.obroria.ads.AdsProvider;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.ads.providers.AdMobAdsProvider;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.menu.MenuDrawer;
import com.obroria.jelly.premium.DirectMessageHelper;
import com.obroria.jelly.purchase.FirstScreenPurchaseFragment;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UsersFetcher;
import com.obroria.jelly.user.UsersFetcherProvider;
import com.obroria.jelly.user.actions.GoToChatItem;
import com.obroria.jelly.user.actions.GoToProfileItem;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.ShadowUtil;
import com.obroria.jelly.util.fragments.FragmentsContainerFragment;
import com.obroria.jelly.util.touch.ClickDetector;
import com.obroria.jelly.util.transformers.DimParallaxTransformer;
import com.obroria.jelly.util.views.GestureViewPager;
import com.obroria.wiire.core.Wiire;

import java.util.Observable;
import java.util.Observer;

/**
 * Pager of profiles to glance.
 */
public class GlancePagerFragment extends FragmentsContainerFragment implements ViewPager.OnPageChangeListener, UsersFetcher.Observer, ActionBarController.ReportUserListener, Observer,ContentFragmentSwitcher.menuIdFragment,
        ContentFragmentSwitcher.backOnResume{

    /**
     * Argument key under which newInstance stores the show-menu flag and onCreate reads it back.
     */
    private static final String ARG_SHOWMENU = "show-menu";

    private GestureViewPager pager;

    private boolean isShowingLoadingFragment = false;
    /**
     * Static, so the page index outlives this fragment instance: onDestroyView saves it and the
     * next onViewCreated restores it if the new adapter has enough pages.
     */
    private static int lastViewedPage = 0;
    private ActionBarController actionBarController;
    private UsersFetcher usersFetcher;
    private ImageView onlineStatusIco;
    private TextView onlineStatusTextView;
    private TextView numPhotosTextView;
    private TextView currentsTextView;

    private View onlineStatus;
    private View reject;
    private View accept;
    private View undo;
    private View chatNow;
    private View numPhotos;
    private View directMessage;



    /**
     * Latest ViewPager scroll state, recorded in onPageScrollStateChanged; taps, skips and view
     * refreshes check it so they don't act in the middle of a drag.
     */
    private int currentPagerScrollState;

    /**
     * The user counted last by checkAds. It is compared by reference, so settling again on the
     * same user doesn't advance adsCounter.
     */
    private User lastAdsCounterUser;

    /**
     * Set by showUserDataViews and hideUserDataViews; adjustUserDataInViews fills the
     * online-status and photo-count views only while these are true.
     */
    private boolean isShowingOnlineStatus;
    private boolean isShowingNumPhotos;
    private boolean hasLoadedAd;
    private TextView availableNonPremiumMessagesTextView;
    private Boolean showMenu =false;
    /**
     * Counts distinct users settled on since the last reset; checkAds sets it back to zero when it
     * reaches the configured frequency.
     */
    private int adsCounter;
    /**
     * True between onResume and onPause; pageSelectedAndIdle does nothing while it is false, so no
     * pruning, fetching or ad counting happens while paused.
     */
    private boolean isRunning;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments showMenu keeps its default of false.
        if (getArguments() != null)
        {
            showMenu = getArguments().getBoolean(ARG_SHOWMENU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glance_pager, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading overlay belongs to the activity, so it has to be hidden here or it would
        // stay over the next screen. Posting defers the call, and the null check covers the
        // fragment having been detached by the time it runs.
        if (isShowingLoadingFragment)
        {
            Jelly.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler().loadingFragmentHide();
                    }
                }
            });
        }

        lastViewedPage = pager.getCurrentItem();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the fetcher here is why onSaveInstanceState and getUserAtIndex check it for
        // null.
        if (usersFetcher != null)
        {
            usersFetcher = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Jelly.analyticsTracker().trackPageView("browse");

        // Setup action bar
        if (getActivity() instanceof ActionBarControllerProvider)
        {
            actionBarController = ((ActionBarControllerProvider)getActivity()).getActionBarController();
            actionBarController.setState(ActionBarController.State.ButtonsOnly, true, true, false, false);
        }

        if (getActivity() instanceof UsersFetcherProvider)
        {
            // The fetcher comes from the activity under GlanceUsersFetcher.KEY, so its list can
            // outlive this view. Registering makes usersFetcherUpdated fire on fetch results.
            usersFetcher = ((UsersFetcherProvider)getActivity()).getUsersFetcherWithKey(GlanceUsersFetcher.KEY);
            usersFetcher.addObserver(this);
        }

        // GestureViewPager is used because it accepts the gesture listener below, which turns taps
        // on a page into profile opens.
        pager = (GestureViewPager)view.findViewById(R.id.glance_viewpager);

        accept = view.findViewById(R.id.glance_accept_button);
        reject = view.findViewById(R.id.glance_reject_button);

        directMessage = view.findViewById(R.id.glance_directmessage_button);


        undo = view.findViewById(R.id.glance_undo_button);
        chatNow = view.findViewById(R.id.glance_chatnow_button);
        currentsTextView = (TextView)view.findViewById(R.id.glance_currents_textview);
        onlineStatus = view.findViewById(R.id.glance_online_status);
        onlineStatusIco = (ImageView)view.findViewById(R.id.glance_online_status_ico);
        onlineStatusTextView = (TextView)view.findViewById(R.id.glance_online_status_textview);
        numPhotos = view.findViewById(R.id.glance_num_photos);
        numPhotosTextView = (TextView)view.findViewById(R.id.glance_num_photos_textview);
        availableNonPremiumMessagesTextView = (TextView)view.findViewById(R.id.glance_directmessage_available_textview);

        // Setup data views
        ShadowUtil.applyShadow(currentsTextView, 1);

        // setup pager
        pager.setPageTransformer(false, new DimParallaxTransformer());
        pager.setOnPageChangeListener(this);
        // The adapter reads the same fetcher, so any change to its list must be followed by
        // notifyDataSetChanged or a new adapter.
        pager.setAdapter(new GlancePagerAdapter(usersFetcher,getChildFragmentManager(),getActivity()));
        pager.setOffscreenPageLimit(3);	//	Keep neighbouring pages alive

        if (pager.getAdapter().getCount() > lastViewedPage)
        {
            //	We are going back to this screen, returning to the last viewed entry
            pager.setCurrentItem(lastViewedPage);
        }

        if (!DirectMessageHelper.isDirectMessageAllowed) {
            directMessage.setVisibility(View.GONE);
        }

        // Accept
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(accept, 1.1F, new ClickDetector(getActivity(), new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("core", "yes", "browse", -1L, null);
                User currentUser = getCurrentUser();
                if (currentUser != null) {
                    // 1: accepted
                    currentUser.setUserMatchStatus(1,GlancePagerFragment.this,true);
                }
                hideView(reject);
                hideView(directMessage);

                // scaleUpAndDisappearDown returns the animation length; the skip is posted for
                // that duration plus 50 ms so the pager moves only after the button animation has
                // ended.
                final int duration = ButtonAnimatorUtil.scaleUpAndDisappearDown(accept);
                // instantiateItem on a FragmentStatePagerAdapter hands back the fragment already
                // created for that position, so the visible GlanceFragment redraws its match state
                // without the page being rebuilt.
                Object currentFragment = ((FragmentStatePagerAdapter)pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
                if (currentFragment instanceof GlanceFragment && currentUser != null) {
                    ((GlanceFragment)currentFragment).adaptToMatchStatus(currentUser,true);
                }
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With animate true, skipping from the last page shows the undo button and
                        // label instead of moving.
                        skipToNextItem(true);
                    }
                }, duration + 50);
            }
        }));



        // Reject
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(reject, 1.1F, new ClickDetector(getActivity(), new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("core", "no", "browse", -1L, null);
                User currentUser = getCurrentUser();
                if (currentUser != null) {
                    // 2: rejected
                    currentUser.setUserMatchStatus(2,GlancePagerFragment.this,true);
                }
                hideView(accept);
                hideView(directMessage);

                // Same sequence as accept, with status 2 and the other buttons hidden.
                int duration = ButtonAnimatorUtil.scaleUpAndDisappearDown(reject);
                Object currentFragment = ((FragmentStatePagerAdapter)pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
                if (currentFragment instanceof GlanceFragment && currentUser != null) {
                    ((GlanceFragment)currentFragment).adaptToMatchStatus(currentUser,true);
                }
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipToNextItem(true);
                    }
                }, duration + 50);
            }
        }));



        ButtonAnimatorUtil.scaleOnTouchDownAndBack(directMessage, 1.1F, new ClickDetector(getActivity(), new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("core", "msg", "browse", -1L, null);
                final User currentUser = getCurrentUser();
                // The status is only set when a user exists and a message may be sent. The delayed
                // request below is made whenever a user and the activity exist, whether or not the
                // status was set here.
                if (currentUser != null && DirectMessageHelper.canSendDirectMessage()) {
                    // 3: direct message
                    currentUser.setUserMatchStatus(3);
                    hideView(accept);
                    hideView(reject);

                    Object currentFragment = ((FragmentStatePagerAdapter)pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
                    if (currentFragment instanceof GlanceFragment && currentUser != null) {
                        ((GlanceFragment)currentFragment).adaptToMatchStatus(currentUser,true);
                    }
                }

                // scaleUpAndBack leaves the button in place, and unlike accept and reject this
                // path never advances the pager.
                int duration = ButtonAnimatorUtil.scaleUpAndBack(directMessage);

                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentUser != null && getActivity() != null) {
                            DirectMessageHelper.directMessageRequested(getActivity(), currentUser);
                        }
                    }
                }, duration + 50);
            }
        }));


        // Undo
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(undo, 1.1F, new ClickDetector(getActivity(), new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("core", "undo", null, -1L, null);
                final User currentUser = getCurrentUser();
                if (currentUser != null) {
                    // 0: no decision
                    currentUser.setUserMatchStatus(0,GlancePagerFragment.this,true);
                }
                final int duration = ButtonAnimatorUtil.scaleUpAndDisappearDown(undo);
                // The buttons come back only after the undo animation ends. adjustUserDataInViews
                // then replaces the undo label with the user's topics, because the status is 0
                // again.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showView(accept);
                        showView(reject);
                        showView(directMessage);
                        // currentUser may be null here; adjustUserCurrents then clears the label.
                        adjustUserDataInViews(currentUser);
                        Object currentFragment = ((FragmentStatePagerAdapter)pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
                        if (currentFragment instanceof GlanceFragment && currentUser != null) {
                            ((GlanceFragment)currentFragment).adaptToMatchStatus(currentUser,true);
                        }
                    }
                }, duration + 50);
            }
        }));



        // Chat Now
        ButtonAnimatorUtil.scaleOnTouchDownAndBack(chatNow, 1.1F, new ClickDetector(getActivity(), new ClickDetector.Listener() {
            @Override
            public void onClick() {
                Jelly.analyticsTracker().trackEvent("chat", "chatstarted", "browse", -1L, null);
                User currentUser = getCurrentUser();
                if (currentUser != null) {
                    // Chat opens only for a real user; rate and settings pages return null and the
                    // tap is ignored.
                    new GoToChatItem(getActivity(), currentUser).doAction();
                }
            }
        }));

        // Setup or fetch data
        if (showMenu) {
            // The drawer is toggled once and the flag cleared, so a later rebuild of this view
            // doesn't open it again.
            if (getActivity() instanceof MenuDrawer.MenuDrawerActivity) {
                ((MenuDrawer.MenuDrawerActivity) getActivity()).toggleDrawer();
            }
            showMenu = false;
        }
        // An empty fetcher means the first visit: show the loading overlay and fetch. Otherwise
        // the buttons are set up for the current page right away.
        if (usersFetcher.getUsers().size() == 0) {
            fetchUsers(true);
        }
        else {
            adaptToUsers();
        }




        // Tapping the photo-count badge opens the same profile as tapping the page.
        numPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = getCurrentUser();
                if (user != null) {
                    openProfile(user);
                }
            }

        });
        // TODO: open pro while going right on first photo

        pager.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap counts only while the pager is idle, so a tap that ends a swipe opens
                // nothing. Returning false leaves the event to the pager.
                if (currentPagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    User user = getCurrentUser();
                    if (user != null) {
                        openProfile(user);
                    }
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) { }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) { }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

        });

        // Registers this fragment as a java.util.Observer; update() then refreshes the
        // remaining-messages badge.
        Jelly.nonPremiumDirectMessageManager().addObserver(this);

        updateAvailableDirectMessagesText();
    }

    /**
     * The parent layout of the badge is hidden for subscribers or when no free messages remain;
     * otherwise the count is shown as text, e.g. 3 available gives "3".
     */
    private void updateAvailableDirectMessagesText() {
        View availableNonPremiumMessagesLayout = (View)availableNonPremiumMessagesTextView.getParent();
        if (Jelly.storeManager().isSubscribed() || Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages() <= 0) {
            availableNonPremiumMessagesLayout.setVisibility(View.GONE);
        }
        else {
            availableNonPremiumMessagesTextView.setText(Jelly.nonPremiumDirectMessageManager().getNumAvailableMessages() + "");
            availableNonPremiumMessagesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shared fetcher saves its own state into this fragment's bundle.
        if (usersFetcher != null) {
            usersFetcher.onSaveInstanceState(outState);
        }
    }

    /**
     * Defaults bypassPurchaseScreen to false.
     */
    public static FragmentsContainerFragment newInstance(Boolean showMenu) {
        return newInstance(showMenu, false);
    }

    public static FragmentsContainerFragment newInstance(Boolean showMenu, Boolean bypassPurchaseScreen) {
        if ("purchase".equals("profile") && !bypassPurchaseScreen) {
            return new FirstScreenPurchaseFragment();
        }
        else {
            FragmentsContainerFragment fragment = new GlancePagerFragment();
            Bundle args = new Bundle();
            // The flag travels in the arguments bundle so onCreate can read it back.
            args.putBoolean(ARG_SHOWMENU, showMenu);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        // Runs on every resume so users decided or blocked while paused are pruned. Any exception
        // is swallowed so it can't abort the resume.
        try {
            removeInvalidUsers();
        }
        catch (Exception e) { //	Just in case
        }

        if (actionBarController != null) {
            actionBarController.showBackButton(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells a listening activity that the back stack changed, passing an empty string.
        if (getActivity() instanceof ContentFragmentSwitcher.backStackListenerActivity)
        {
            ((ContentFragmentSwitcher.backStackListenerActivity)getActivity()).onBackStackChanged("");
        }
        if (actionBarController != null) {
            actionBarController.showBackButton(false);
        }
    }

    /**
     * Ignored while the user is dragging or before the pager exists. On the last page there is no
     * next item; ViewPager clamps the index, so the pager stays put and an animated call shows
     * undo.
     */
    public void skipToNextItem(boolean animate) {
        if (currentPagerScrollState != ViewPager.SCROLL_STATE_DRAGGING  && pager != null)
        {
            if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1)
            {
                if (animate) {
                    showView(undo);
                    currentsTextView.setText(R.string.undo);
                }
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1, animate);
        }
    }

    /**
     * showLoading only takes effect in a LoadingTogglerActivity. There it marks the overlay as
     * shown, so usersFetcherUpdated and onDestroyView hide it later, and prepares the fetcher for
     * a new fetch. The adapter is notified right after the request.
     */
    private void fetchUsers(boolean showLoading) {
        if (showLoading && getActivity() instanceof LoadingTogglerActivity)
        {
            isShowingLoadingFragment = true;
            ((LoadingTogglerActivity)getActivity()).getLoadingFragmentToggler().loadingFragmentShow(R.string.glance_pager_loading_message);
            usersFetcher.prepareForNewFetch();
        }
        usersFetcher.fetchUsers();
        pager.getAdapter().notifyDataSetChanged();
    }

    private void openProfile(User user)
    {
        new GoToProfileItem(getActivity(), user).doAction();
    }

    /**
     * Fades to transparent over 150 ms and blocks clicks, but the view keeps its place in the
     * layout, so showView can bring it back.
     */
    private void hideView(View view) {
        view.setClickable(false);
        view.animate().alpha(0).setDuration(150);
    }

    /**
     * Scale is reset to 1 before the 300 ms fade-in, so a button left scaled by an earlier
     * animation reappears at normal size.
     */
    private void showView(View view) {
        view.setClickable(true);
        view.setScaleX(1);
        view.setScaleY(1);
        view.animate().alpha(1).setDuration(300);
    }




    /**
     * Refreshes the pages first, then refreshes the buttons only when the pager is idle, since an
     * active scroll is handled by onPageScrollStateChanged. With no users the accept, reject,
     * message and undo buttons fade out; chatNow and the user-data views are left as they are.
     */
    private void adaptToUsers() {
        pager.getAdapter().notifyDataSetChanged();

        if (usersFetcher.getUsers().size() > 0)
        {
            if (currentPagerScrollState == ViewPager.SCROLL_STATE_IDLE)
            {
                adaptToCurrentUser();
            }
        }
        else {
            hideView(accept);
            hideView(reject);
            hideView(directMessage);
            hideView(undo);
        }
    }

    /**
     * Rebuilds every overlay control for the page on screen. A null user, as on a rate or settings
     * page, hides the user data and all buttons.
     */
    private void adaptToCurrentUser() {
        User currentUser = getCurrentUser();


        if (currentUser == null) {
            hideUserDataViews();
        }
        else {
            showUserDataViews(currentUser);
        }


        // Undecided users get chat if they are a presence friend or in the roster, and accept,
        // reject and message otherwise.
        if (currentUser != null && (currentUser.getUserMatchStatus() == 0)) {
            if (Wiire.presenceStatusPublisher.containsFriend(currentUser.getId()) || Jelly.playerRoster().isUserInRoster(currentUser.getId())) {
                hideView(accept);
                hideView(reject);
                hideView(directMessage);
                showView(chatNow);
            }
            else {
                showView(accept);
                showView(reject);
                showView(directMessage);
                hideView(chatNow);
            }
            hideView(undo);
        }
        else {
            // Decided users keep only the message button, and only for status 3.
            if (currentUser != null && (currentUser.getUserMatchStatus() == 3)) {
                showView(directMessage);
            }
            else {
                hideView(directMessage);
            }
            hideView(accept);
            hideView(reject);
            hideView(chatNow);
        }

        // Undo is offered only for accepted or rejected users, e.g. status 3 hides it.
        if (currentUser != null && (currentUser.getUserMatchStatus() == 1 || currentUser.getUserMatchStatus() == 2)) {
            showView(undo);
        }
        else {
            hideView(undo);
        }

        adjustUserDataInViews(currentUser);
    }


    private void showUserDataViews(User user) {
        showView(currentsTextView);


        // The photo badge needs more than one photo; a user with 1 photo hides it.
        isShowingNumPhotos = user != null && user.getNumPhotos() > 1;
        if (isShowingNumPhotos) {
            showView(numPhotos);

        }
        else {
            hideView(numPhotos);
        }

        // Presence codes "1" and "2" are the idle and online cases in adjustUserOnlineStatus; any
        // other value hides the status view.
        isShowingOnlineStatus = user == null ? false :(user.getXmppPresence().equals("1") || user.getXmppPresence().equals("2"));
        if (isShowingOnlineStatus) {
            showView(onlineStatus);
        }
        else {
            hideView(onlineStatus);
        }
    }


    private void hideUserDataViews() {
        // Clearing both flags keeps adjustUserDataInViews from writing into the hidden views.
        isShowingOnlineStatus = isShowingNumPhotos = false;
        hideView(currentsTextView);
        hideView(onlineStatus);
        hideView(numPhotos);

    }

    private void adjustUserDataInViews(User user) {
        adjustUserCurrents(user);
        if (isShowingOnlineStatus) {
            adjustUserOnlineStatus(user);
        }
        // Also checks user, because isShowingNumPhotos may remain true from an earlier user.
        if (isShowingNumPhotos && user != null) {
            numPhotosTextView.setText(user.getNumPhotos() + "");
        }
    }

    /**
     * Empty for no user or status 3, the undo text for statuses 1 and 2, otherwise the current
     * topics joined with ", " and rendered from HTML. Example: topics [music, films] where the
     * viewer also has films gives "music, " followed by films wrapped in a font tag.
     */
    private void adjustUserCurrents(User user) {
        if (user == null || user.getUserMatchStatus() == 3)
        {
            currentsTextView.setText("");
        }
        else if (user.getUserMatchStatus() == 1 || user.getUserMatchStatus() == 2) {
            currentsTextView.setText(R.string.undo);
        }
        else {
            String currentTopicsString = "";
            for (int i = 0; i < user.getCurrentTopics().size(); ++i) {
                currentTopicsString += getFormattedString(user.getCurrentTopics().get(i));
                if (i < user.getCurrentTopics().size() - 1) {
                    currentTopicsString += ", ";
                }
            }
            currentsTextView.setText(Html.fromHtml(currentTopicsString));
        }
    }


    private void adjustUserOnlineStatus(User user) {
        // The defaults are the offline values, used for any presence other than "2" or "1".
        int iconResourceId = R.drawable.offline_small;
        int textResourceId = R.string.presence_closed;
        int colorResourceId = R.color.text_white;
        if (user != null  && user.getXmppPresence().equals("2")) {
            iconResourceId = R.drawable.online_small;
            textResourceId = R.string.presence_open;
            colorResourceId = R.color.jelly_green;
        }
        else if (user != null && user.getXmppPresence().equals("1")) {
            iconResourceId = R.drawable.idle_small;
            textResourceId = R.string.presence_idle;
            colorResourceId = R.color.jelly_yellow;
        }
        onlineStatusIco.setImageResource(iconResourceId);
        onlineStatusTextView.setText(textResourceId);
        onlineStatusTextView.setTextColor(getResources().getColor(colorResourceId));
    }


    /**
     * Highlights a topic the viewer shares. When the viewer or their topic list is null, every
     * topic is highlighted.
     */
    private String getFormattedString(String string) {
        if (User.getCurrentUser() == null || User.getCurrentUser().getCurrentTopics() == null || User.getCurrentUser().getCurrentTopics().contains(string)) {
            return "<font color='#00AEEF'>" + string + "</font>";
        }
        else {
            return string;
        }
    }


    /**
     * Pages include two non-user slots, the fetcher's settings-override index and rate index, and
     * both return null. Other pages shift down one for each slot before them, and the second test
     * uses the already shifted index. Example: rate index 3, settings index 0, page 5: 3 < 5 gives
     * 4, then 0 <= 4 gives 3, so users[3]. Results out of range, such as the negative pages
     * removeInvalidUsers asks for, return null.
     */
    private User getUserAtIndex(int index) {
        if (usersFetcher == null) {
            return null;
        }
        if (index == usersFetcher.getSettingsOverriddenIndex())
        {
            return null;
        }
        if (index == usersFetcher.getRateIndex()) {
            return null;
        }


        // Adjust users index
        if (usersFetcher.getRateIndex() < index)
        {
            index = index - 1;
        }
        if (usersFetcher.getSettingsOverriddenIndex() <= index)
        {
            index = index - 1;
        }

        if (index >= 0 && index < usersFetcher.getUsers().size()) {
            User user = usersFetcher.getUsers().get(index);
            return user;
        }
        else {
            //	TODO: exception here?
            return null;
        }
    }

    private User getCurrentUser()
    {
        return getUserAtIndex(pager.getCurrentItem());
    }



    /**
     * Runs once the pager rests on a page while the fragment is resumed. Prefetching starts on the
     * last two pages: with 20 pages, from page 18 on.
     */
    private void pageSelectedAndIdle()
    {
        if (isRunning) {
            removeInvalidUsers();
            if (usersFetcher.hasMoreUsers() && pager.getCurrentItem() >= pager.getAdapter().getCount() - 2) {
                fetchUsers(false);
            }
            checkAds();
        }
    }

    /**
     * Tidies a small window: users two pages back or two ahead who already have a decision are
     * removed, as is a blocked user one page back, where didReportUser's skip leaves a reported
     * user. currentIndex drops by one for each removal behind the current page. Example: on page
     * 5, removing a decided user at 3 and a blocked user at 4 returns the pager to page 3. The
     * adapter is replaced rather than notified, and the page is set without animation.
     */
    private void removeInvalidUsers() {
        int currentIndex = pager.getCurrentItem();
        User user = getUserAtIndex(pager.getCurrentItem() - 2);
        User nextUser = getUserAtIndex(pager.getCurrentItem() + 2);
        User blockedUser = getUserAtIndex(pager.getCurrentItem() - 1);

        boolean changed = false;
        if (user != null &&  user.getUserMatchStatus() !=  0) {
            usersFetcher.removeUser(user);
            changed = true;
            currentIndex--;
        }

        if (nextUser != null &&  nextUser.getUserMatchStatus() !=  0) {
            usersFetcher.removeUser(nextUser);
            changed = true;
        }

        if (blockedUser != null && blockedUser.isBlocked()) {
            usersFetcher.removeUser(blockedUser);
            changed = true;
            currentIndex--;
        }

        if (changed) {
            pager.setAdapter(new GlancePagerAdapter(usersFetcher, getChildFragmentManager(),getActivity()));
            adaptToUsers();
            pager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * Each newly settled user adds one to adsCounter; the frequency is the config key
     * ads_in_pager_frequency, default 10. At half the frequency, with integer division so 7 gives
     * 3, an interstitial is requested through the admob provider if none is loaded. At the full
     * frequency the counter resets and a loaded ad is shown and marked used. With 10: load at the
     * 5th user, show at the 10th; if loading hasn't finished by then, the cycle restarts with
     * nothing shown.
     */
    private void checkAds() {
        if (lastAdsCounterUser != getCurrentUser()) {
            lastAdsCounterUser = getCurrentUser();
            adsCounter++;
            int adsInPagerFrequency = Jelly.config().getJSON().optInt("ads_in_pager_frequency", 10);
            if (adsCounter >= adsInPagerFrequency) {
                adsCounter = 0;
                if (hasLoadedAd) {
                    hasLoadedAd = false;
                    Jelly.adsManager().showAd(AdType.INTERSTITIAL, null);
                }
            }
            else if (adsCounter == adsInPagerFrequency / 2 && !hasLoadedAd) {
                ((AdMobAdsProvider)Jelly.adsManager().getAdsProvidersMap().get("admob")).setCurrentAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));
                Jelly.adsManager().loadAd(AdType.INTERSTITIAL, new AdsProvider.LoadListener() {
                    @Override
                    public void didLoadAd(AdsProvider provider) {
                        hasLoadedAd = true;
                    }
                });
            }
        }
    }

    //	ViewPager.OnPageChangeListener

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Acts only when the pager is idle; during a drag or settle, onPageScrollStateChanged
        // refreshes the views once the state changes.
        if (currentPagerScrollState == ViewPager.SCROLL_STATE_IDLE)
        {
            adaptToCurrentUser();
            pageSelectedAndIdle();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The current user is read before the new state is stored.
        User currentUser = getCurrentUser();
        currentPagerScrollState = state;
        // Settling or idle with a user on screen rebuilds the buttons and details along the lines
        // of adaptToCurrentUser. Here undo is only ever shown, never hidden, for decided users.
        if (currentUser != null && (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE)) {
            if (currentUser.getUserMatchStatus() == 0) {
                if (Wiire.presenceStatusPublisher.containsFriend(currentUser.getId()) || Jelly.playerRoster().isUserInRoster(currentUser.getId())) {
                    hideView(accept);
                    hideView(reject);
                    hideView(directMessage);
                    showView(chatNow);
                }
                else {
                    showView(accept);
                    showView(reject);
                    showView(directMessage);
                    hideView(chatNow);
                }
                hideView(undo);
            }
            else {
                if (currentUser.getUserMatchStatus() == 2 || currentUser.getUserMatchStatus() == 1) {
                    showView(undo);
                }
                if (currentUser.getUserMatchStatus() == 3) {
                    showView(directMessage);
                }
                else {
                    hideView(directMessage);
                }
                hideView(accept);
                hideView(reject);
                hideView(chatNow);
            }
            showUserDataViews(currentUser);
            adjustUserDataInViews(currentUser);
        }
        else if (state == ViewPager.SCROLL_STATE_DRAGGING)	{
            hideView(accept);
            hideView(reject);
            hideView(directMessage);
            hideView(undo);
            hideView(chatNow);
            hideUserDataViews();
        }
        // Idle is when pruning, prefetching and ad counting run.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            pageSelectedAndIdle();
        }

    }

    //
    //	UsersFetcher.Observer
    //
    @Override
    public void usersFetcherUpdated(UsersFetcher usersFetcher) {
        // The overlay is hidden once users have arrived or none are left to fetch. adaptToUsers is
        // reached only when the activity is a LoadingTogglerActivity.
        if (usersFetcher.getUsers().size() > 0 || !usersFetcher.hasMoreUsers()) {
            isShowingLoadingFragment = false;
            if (getActivity() != null && getActivity() instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) getActivity()).getLoadingFragmentToggler().loadingFragmentHide();
                adaptToUsers();
            }
        }
    }

    @Override
    public void didReportUser(String reportedUserId) {
        // Marks every matching user as blocked, duplicates included; removeInvalidUsers removes
        // them later. A reported user on screen is skipped without animation.
        for (User user : usersFetcher.getUsers()) {
            if (user.getId().equals(reportedUserId))
            {
                user.setBlocked(true);
            }
        }
        User currentUser = getCurrentUser();
        if (currentUser != null && currentUser.getId().equals(reportedUserId)) {
            skipToNextItem(false);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Called by the non-premium direct message manager registered in onViewCreated.
        updateAvailableDirectMessagesText();
    }

    @Override
    public void onFragmentResume() {
        // Resets the shared action bar when this fragment becomes the visible content again.
        if (actionBarController != null) {
            actionBarController.setBackground(false);
            actionBarController.setTitle(null);
            actionBarController.showBackButton(false);
        }

    }

    @Override
    public String getMenuId() {
        // Fixed id reported to ContentFragmentSwitcher for this screen's menu.
        return "glance-pager-menu";
    }
}
