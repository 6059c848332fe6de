/*
 * Shows a user's profile as a scrolling list of item views, with floating action buttons to
 * accept, decline, save, message or email another user, or to edit one's own profile.
 * onViewCreated works out whether the profile belongs to the signed-in user, sets up the action
 * bar, and builds the list through setupListView. For an incomplete profile of another user, it
 * fetches the full record in the background and rebuilds the list with it. Item state goes into
 * the `state` bundle on pause and into outState on save, and each item reads it back when
 * setupListView rebuilds. Match-status changes end in viewProfileMainDidUpdateMatchStatus, which
 * copies the status onto incompleteUser and leaves the screen after an accept or decline.
 */
package com.obroria.jelly.profile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.email.EmailActivity;
import com.obroria.jelly.email.EmailListFragment;
import com.obroria.jelly.glance.GlancePagerFragment;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.premium.DirectMessageHelper;
import com.obroria.jelly.profile.edit.EditProfileFragment;
import com.obroria.jelly.profile.view.items.ViewProfileBio;
import com.obroria.jelly.profile.view.items.ViewProfileCurrents;
import com.obroria.jelly.profile.view.items.ViewProfileDetails;
import com.obroria.jelly.profile.view.items.ViewProfileGalleryScroller;
import com.obroria.jelly.profile.view.items.ViewProfileHurlyActivityHistory;
import com.obroria.jelly.profile.view.items.ViewProfileInterestedInLookingFor;
import com.obroria.jelly.profile.view.items.ViewProfileInterests;
import com.obroria.jelly.profile.view.items.ViewProfileItem;
import com.obroria.jelly.profile.view.items.ViewProfileMain;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.ProductConsumer;
import com.obroria.jelly.store.SmallStoreActivity;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;
import com.obroria.jelly.user.SaveForLaterUtil;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.actions.GoToChatItem;
import com.obroria.jelly.user.ghost.GhostStatus;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.jelly.user.verification.AccountVerificationHelper;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.NameUtil;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.wiire.core.util.AsyncTaskResult;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * ProfileFragment is a Fragment for viewing a user's profile, either the
 * current user's own profile or another user's.
 *
 * It shows the profile items in a list and offers the match, message,
 * email and edit actions as floating action buttons.
 */
public class ProfileFragment extends Fragment implements ViewProfileMain.Listener, ActionBarController.ReportUserListener, Observer, ContentFragmentSwitcher.menuIdFragment {

    /**
     * Scroll offset, in density-independent pixels, at which the header transition is complete.
     * Offsets are clamped to it, so an offset of 140 gives a fraction of 140 / 280 = 0.5, and
     * anything from 280 up gives 1.
     */
    private static final float MAX_POS_FOR_TOP_BAR_TRANSITION = 280f;
    
    /**
     * The profile on screen. It is replaced by the fetched full record when UserFetcherTask
     * returns, and it is handed to every item in setupListView.
     */
    private User user;

    /**
     * Main-list items in display order. setupListView clears and refills this same list object, so
     * listAdapter, which was built around it, sees each new set of items.
     */
    ArrayList<ViewProfileItem> items;
    /**
     * Side-column items, built only when the layout has profile_listview_col1. Otherwise nothing
     * is added to it.
     */
    ArrayList<ViewProfileItem> itemsCol1;
    private FloatingActionsMenu menu;
    private FloatingActionButton btnAccept;
    private FloatingActionButton btnChatNow;
    private FloatingActionButton btnDecline;
    private FloatingActionButton btnDirectMessage;
    private FloatingActionButton btnEmail;
    private FloatingActionButton btnSave;
    private FloatingActionButton btnEdit;
    /**
     * Item state written in onPause. It lives on the fragment instance, so it survives the view
     * being destroyed on the back stack, and it is preferred over savedInstanceState whenever it
     * is not empty.
     */
    private Bundle state;
    /**
     * The user object first shown, before the full fetch replaces `user`.
     * viewProfileMainDidUpdateMatchStatus writes the match status back onto it, and didReportUser
     * marks it blocked.
     */
    private User incompleteUser;
    /**
     * True when the is_current_user argument is set, or when the passed user's id equals the
     * current user's id.
     */
    private boolean isCurrentUser;

    private ViewProfileListAdapter listAdapter;
    private ViewProfileListAdapter listAdapterCol1;
    
    private AccountVerificationHelper accountVerificationHelper;
    /**
     * The prompt the verification toast is showing. The toast's click handler reads it to choose
     * which alert to open.
     */
    private VerificationIssue currentVerificationIssue;
    /**
     * True while AccountVerificationHelper is uploading a verification video.
     * CheckShowVerificationIssues skips its check while this is set, so no prompt slides in during
     * the upload.
     */
    private boolean isAttemptingToUploadVerificationVideo;
    
    public ProfileFragment() {
        // Created here rather than in onViewCreated, so the bundle outlives each view and onPause
        // can always write into it.
        state = new Bundle();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.profile, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Jelly.analyticsTracker().trackPageView("profile");

        // Null arguments or a missing key both give false.
        isCurrentUser = (getArguments() != null
                && getArguments().containsKey("is_current_user")
                && getArguments().getBoolean("is_current_user"));
        // The user's own profile always reads User.getCurrentUser() and ignores any user argument.
        if (isCurrentUser) {
            user = User.getCurrentUser();
        } else if (this.user == null) {
            user = getArguments() != null ? (User)getArguments().getParcelable("user") : null;

            // Matching ids also marks the profile as the user's own when it was opened as an
            // ordinary user. Any exception here, such as from a missing current user or id, leaves
            // isCurrentUser false.
            try {
                if (user != null) {
                    isCurrentUser = User.getCurrentUser().getId().equals(user.getId());
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        if (getActivity() instanceof ActionBarControllerProvider) {
            ActionBarController abc = ((ActionBarControllerProvider) getActivity()).getActionBarController();
            if (abc != null) {
                abc.setState(ActionBarController.State.ButtonsOnly, true);
                abc.showBackButton(true);
                abc.showBackButton(false);
                if (this.user != null) {
                    // The title is the first name, a comma and the age computed from the birth
                    // date.
                    abc.setTitle(NameUtil.getFirstName(this.user.getFullName())+", "+ AgeUtil.getAge(this.user.getBirthDate()));
                }

                if (!isCurrentUser) {
                    // Only another user's profile registers with the action bar, which can then
                    // call didReportUser. onDestroyView clears this registration.
                    abc.setCurrentlySeeingUser(this.user, this);
                }
            }
        }
        // Must exist before onResume and onActivityResult use it.
        accountVerificationHelper = new AccountVerificationHelper();
        
        // state holds what onPause saved, which lets the items get their state back when the
        // view is rebuilt from the back stack. While it is empty, as in a recreated fragment, the
        // saved instance state is used.
        setupListView(view, state != null && !state.isEmpty() ? state : savedInstanceState);
        
        setupVerificationIssuesToast(view);

        // Button visibility depends on isCurrentUser and the match status, so this runs only after
        // both are settled above.
        setupFAB(view);

        // Set only when still null, so later view rebuilds keep the object from before the fetch.
        if (incompleteUser == null){
            incompleteUser = user;
        }
        if (user != null && user.isIncomplete() && !isCurrentUser) {
            // Ghost users do not post the view counter. The flag is passed to the fetch, or else
            // decides whether a bare view count is posted.
            final boolean shouldPostCounter = !GhostStatus.getInstance().isGhost();

            if (willFetchFullUser()) {
                new UserFetcherTask(getActivity(), user.getId(), shouldPostCounter, new AsyncTaskResult.Listener<User>() {
                    @Override
                    public void asyncTaskDone(AsyncTaskResult<User> asyncTaskResult) {
                        try {
                            // Runs on completion: the profile shown so far becomes incompleteUser
                            // and the fetched record takes its place.
                            incompleteUser = user;
                            user = asyncTaskResult.getResult();
                            // When both have pictures, the fetched first picture is replaced with
                            // the one already on screen, so the lead image does not change after
                            // loading.
                            if(user.getProfilePictures().size()>0 && incompleteUser.getProfilePictures().size()>0) {
                                user.getProfilePictures().remove(0);
                                user.getProfilePictures().add(0, incompleteUser.getProfilePictures().get(0));
                            }
                            // Status 3 is what the direct-message button sets. It is carried over,
                            // so the fetched status does not overwrite it.
                            if(incompleteUser.getUserMatchStatus() == 3) {
                                user.setUserMatchStatus(incompleteUser.getUserMatchStatus());
                            }
                            // The fetch can finish after the view is gone, so the rebuild happens
                            // only while a view exists. It uses the same bundle choice as the
                            // first build.
                            if (getView() != null) {
                                setupListView(getView(), state != null && !state.isEmpty() ? state : savedInstanceState);
                            }
                        } catch (Exception e) {
                            // On any failure the incomplete profile stays on screen.
                            e.printStackTrace();
                        }
                    }

                }).execute();
            } else if (shouldPostCounter) {
                // Don't fetch the full user, just post a view count.
                new AsyncTask<Void,Void,Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Posts {"name": "viewedBy", "id": <user id>} to the relation endpoint
                            // from a background thread. Any error is swallowed.
                            JSONObject obj = new JSONObject();
                            obj.put("name", "viewedBy");
                            obj.put("id", user.getId());

                            RequestSender requestSender = new RequestSender();
                            requestSender.post("relation", obj);
                        } catch (Exception e) {
                            // ignore
                        }
                        return null;
                    }
                }.execute();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from onViewCreated, so the action bar no longer points at this
        // fragment or its user.
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider)getActivity()).getActionBarController().setCurrentlySeeingUser(null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the items with data that may have changed while the fragment was paused.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (listAdapterCol1 != null) {
            listAdapterCol1.notifyDataSetChanged();
        }
        // When a verification video is pending, the helper handles the upload here. The flag holds
        // back the toast check until the upload reports back, and a successful upload rebuilds the
        // toast so the check runs again.
        if (accountVerificationHelper.willAtemptToUploadVideo()) {
            isAttemptingToUploadVerificationVideo = true;
            accountVerificationHelper.onResume(getActivity(), new AccountVerificationHelper.Listener() {
                @Override
                public void accountVerificationRequestMade(boolean success) {
                    isAttemptingToUploadVerificationVideo = false;
                    if (success) {
                        setupVerificationIssuesToast(getView());
                    }
                }
            });
        }
        
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider)getActivity()).getActionBarController().showBackButton(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both columns write into one bundle, so any item keys shared between items overwrite each
        // other.
        if (items != null){
            for (ViewProfileItem item : items){
                item.onSaveInstanceState(state);
            }
        }
        if (itemsCol1 != null){
            for (ViewProfileItem item : itemsCol1){
                item.onSaveInstanceState(state);
            }
        } 
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the helper can receive what requestVideo started.
        accountVerificationHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same collection as onPause, but into the system bundle used when the fragment is
        // recreated.
        if (items != null){
            for (ViewProfileItem item : items){
                item.onSaveInstanceState(outState);

            }
        }
        if (itemsCol1 != null){
            for (ViewProfileItem item : itemsCol1){
                item.onSaveInstanceState(outState);
            }
        }
    }
    
    /**
     * Rebuilds the item lists for the current user. It picks the sections that have data, gives
     * each item the user, the own-profile flag and its saved state, then attaches or refreshes the
     * adapters. It can run several times per view: after a fetch, from update(), and on view
     * creation.
     */
    private void setupListView(View view, Bundle savedInstanceState) {
        if(items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // This list view exists only in the two-column layout. Its presence switches the main item
        // and the interests item into a side column.
        ListView listviewCol1 = (ListView) view.findViewById(R.id.profile_listview_col1);
        final ListView listView = (ListView) view.findViewById(R.id.profile_listview);

        if (listviewCol1 != null) {
            if (getActivity() instanceof ActionBarControllerProvider) {
                ActionBarController abc = ((ActionBarControllerProvider) getActivity()).getActionBarController();
                // The two-column layout keeps the full action bar, because no scroll listener is
                // attached to drive its transition.
                abc.setState(ActionBarController.State.Full, true);

            }

            if(itemsCol1 == null) {
                itemsCol1 = new ArrayList<>();
            } else {
                itemsCol1.clear();
            }
            itemsCol1.add(new ViewProfileMain(getActivity(), this, this, !willFetchFullUser()));
            itemsCol1.add(new ViewProfileInterestedInLookingFor());
        } else {
            items.add(new ViewProfileMain(getActivity(), this, this, !willFetchFullUser()));
            items.add(new ViewProfileInterestedInLookingFor());
        }

        // The gallery always appears on the user's own profile. For another user it appears only
        // when there is at least one public, Facebook or private picture, which needs a non-null
        // user.
        if (isCurrentUser || (willFetchFullUser()
                && (user.getPublicPictures().size() > 0
                || user.getFacebookPictures().size() > 0
                || user.getPrivatePictures().size() > 0))) {
            items.add(new ViewProfileGalleryScroller(getActivity()));
        }
        
        // Bio, current topics and interests are added only when they are non-empty. Details and
        // activity history are always appended, in this order.
        if(user != null && user.getBio() != null && !user.getBio().isEmpty()){
            items.add(new ViewProfileBio(true));
        }
        if (user != null && user.getCurrentTopics() != null && user.getCurrentTopics().size() > 0) {
            items.add(new ViewProfileCurrents(getActivity()));
        }
        items.add(new ViewProfileDetails());
        if (user != null && user.getInterests() != null && user.getInterests().size() > 0) {
            items.add(new ViewProfileInterests());
        }
        items.add(new ViewProfileHurlyActivityHistory(getActivity()));
        
        
        for(ViewProfileItem i : items) {
            i.setUser(user);
            i.setIsCurrentUser(isCurrentUser);
            // A null bundle, as passed by update(), is forwarded to the items unchanged.
            i.onRestoreInstanceState(savedInstanceState);

        }
        
        // The adapter is created only once, around the same `items` object. A list view that
        // already shows it just gets a refresh, while a freshly inflated list view gets the
        // existing adapter attached again.
        if (listAdapter != null && listView.getAdapter() == listAdapter) {
            listAdapter.notifyDataSetChanged();
        } else {
            if (listAdapter == null) {
                listAdapter = new ViewProfileListAdapter(getActivity(), items);
            }
            listView.setAdapter(listAdapter);

            // Only the single-column layout tracks scrolling, to move the header and the edit
            // button.
            if (listviewCol1 == null) {
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Recomputed when scrolling stops, so the final resting position is
                        // applied as well.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Wait for list to settle
                            calculateHeaderPosition(listView);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (getActivity() instanceof ActionBarControllerProvider) {

                            // The header is recomputed only while the first row is on screen. The
                            // button position is recomputed on every scroll event.
                            if (firstVisibleItem == 0) {
                                calculateHeaderPosition(listView);
                            }

                            calculateButtonPosition(listView);

                        }
                    }
                });
            }
        }

        if (listviewCol1 != null) {
            for (ViewProfileItem i : itemsCol1) {
                i.setUser(user);
                i.setIsCurrentUser(isCurrentUser);
                i.onRestoreInstanceState(savedInstanceState);
            }
            // Same attach-or-refresh rule as the main list, applied to the side column.
            if (listAdapterCol1 != null && listviewCol1.getAdapter() == listAdapterCol1) {
                listAdapterCol1.notifyDataSetChanged();
            } else {
                if (listAdapterCol1 == null) {
                    listAdapterCol1 = new ViewProfileListAdapter(getActivity(), itemsCol1);
                }
                listviewCol1.setAdapter(listAdapterCol1);

            }
        }
    }
    
    /**
     * Turns the scroll position of the first row into a transition fraction. That fraction is
     * passed to the action bar and to the header item through listAdapter.
     */
    private void calculateHeaderPosition(ListView listView)
    {
        View topChild = listView.getChildAt(0);
        int offset = 0;
        float scale = 1;
        // Uses the activity's screen density when there is one, or the fragment's resources when
        // attached, and otherwise stays at 1.
        if (getActivity() != null) {
            scale = getActivity().getResources().getDisplayMetrics().density;
        } else if (isAdded()) {
            scale = getResources().getDisplayMetrics().density;
        }
        if (topChild != null) {
            // getTop is negative once the row scrolls up. For example, a top of -420 px at density
            // 3 gives an offset of 140 dp and t = 0.5.
            offset = -(int) (topChild.getTop() / scale);
        }

        float pos = offset;
        pos = Math.min(pos, MAX_POS_FOR_TOP_BAR_TRANSITION);
        float t = pos / MAX_POS_FOR_TOP_BAR_TRANSITION;
        // Once the first row has left the screen, the action bar is given 100 instead of the
        // clamped fraction.
        if (listView.getFirstVisiblePosition() != 0) {
            t = 100;
        }
        if (getActivity() instanceof ActionBarControllerProvider) {
            // An offset of 0 means the list is at its top, so the action bar returns to
            // ButtonsOnly before the transition is applied.
            if (offset == 0) {
                ActionBarController abc = ((ActionBarControllerProvider) getActivity()).getActionBarController();
                abc.setState(ActionBarController.State.ButtonsOnly);
            }
            ActionBarController abc = ((ActionBarControllerProvider) getActivity()).getActionBarController();
            abc.transition(t, false);
        }

        // Recomputed without the override of 100, so the header item gets the clamped fraction of
        // at most 1.
        pos = offset;
        pos = Math.min(pos, MAX_POS_FOR_TOP_BAR_TRANSITION);
        t = pos / MAX_POS_FOR_TOP_BAR_TRANSITION;
        
        listAdapter.onHeaderScroll(t);
    }

    /**
     * While the first row is on screen, moves the edit button so its center sits on that row's
     * bottom edge. Once that no longer holds, it returns the button to its place in the layout.
     */
    private void calculateButtonPosition(ListView listView)
    {
        if (btnEdit != null) {
            View topChild = listView.getChildAt(0);
            int translationY = 50;

            if (topChild != null) {
                // Example: a row top of -100, row height of 600, button top of 1200 and button
                // height of 112 give -100 + 600 - 1200 - 56 = -756 px, lifting the button by 756
                // px.
                translationY = (topChild.getTop() + topChild.getHeight() - btnEdit.getTop() - btnEdit.getHeight() / 2);
            }

            if (listView != null && topChild != null && btnEdit != null) {

                //lets slide down just when the fab is up
                if (listView.getFirstVisiblePosition() == 0 && (listView.getFirstVisiblePosition() != 0 || topChild.getHeight() + topChild.getTop() - btnEdit.getHeight() >= 0)) {
                    ViewHelper.setTranslationY(btnEdit, translationY);
                } else {
                    // A button that had been moved reappears in place, growing from 0.4 to full
                    // size and fading in over 300 ms.
                    if (ViewHelper.getTranslationY(btnEdit) != 0) {
                        ViewHelper.setAlpha(btnEdit, 0);
                        ViewHelper.setScaleX(btnEdit, 0.4f);
                        ViewHelper.setScaleY(btnEdit, 0.4f);
                        ViewPropertyAnimator.animate(btnEdit).setDuration(300).alpha(1).scaleX(1).scaleY(1);
                    }
                    ViewHelper.setTranslationY(btnEdit, 0);
                }
            }
        }
    }
    
    /**
     * Each call hides the toast again, sets up its tint and click handler, and schedules a new
     * check.
     */
    private void setupVerificationIssuesToast(View view) {
        if (view == null) {
            return;
        }
        final TextView verificationIssueToast = (TextView)view.findViewById(R.id.view_profile_main_verification_issue_toast);
        verificationIssueToast.getBackground().setColorFilter(view.getResources().getColor(R.color.jelly_green), PorterDuff.Mode.MULTIPLY);
        verificationIssueToast.setVisibility(View.INVISIBLE);
        verificationIssueToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alert opens only after the toast's scale animation, whose duration
                // scaleAndBack returns.
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentVerificationIssue == VerificationIssue.Account) {
                            showAccountVerificationAlert();
                        } else if (currentVerificationIssue == VerificationIssue.Email) {
                            showEmailVerificationAlert();
                        }
                    }
                }, ButtonAnimatorUtil.scaleAndBack(verificationIssueToast, 1.1f));
            }
        });
        // The check runs one second later on the shared handler. It reads user, isCurrentUser and
        // the upload flag as they are at that moment.
        Jelly.handler.postDelayed(new CheckShowVerificationIssues(verificationIssueToast), 1000);
    }
    
    private void setupFAB(View view) {
        menu = (FloatingActionsMenu)view.findViewById(R.id.multiple_actions);
        btnChatNow = (FloatingActionButton)view.findViewById(R.id.action_chat_now);
        btnAccept = (FloatingActionButton)view.findViewById(R.id.action_accept);
        btnDirectMessage = (FloatingActionButton)view.findViewById(R.id.action_direct_message);
        btnDecline = (FloatingActionButton)view.findViewById(R.id.action_reject);
        btnEmail = (FloatingActionButton)view.findViewById(R.id.action_email);
        btnSave = (FloatingActionButton)view.findViewById(R.id.action_save);
        btnEdit = (FloatingActionButton)view.findViewById(R.id.action_edit);

        // A layout without the action menu returns here, before any icon, visibility or listener
        // is set.
        if (menu == null) {
            return;
        }

        btnEmail.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_email));
        btnAccept.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_check));
        btnChatNow.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.chatlist_ico));
        btnDirectMessage.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_dm));
        btnDecline.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_cancel));
        btnEdit.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_edit));




        // The user's own profile shows only the edit button. Another user's profile shows the
        // menu, with direct message depending on the DirectMessageHelper flag.
        if(isCurrentUser) {
            menu.setVisibility(View.GONE);
            btnEdit.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
            if(!DirectMessageHelper.isDirectMessageAllowed){
                btnDirectMessage.setVisibility(View.GONE);
            } else {
                btnDirectMessage.setVisibility(View.VISIBLE);
            }
            // Status 0 shows accept, decline and save. Status 1 shows only chat now and also hides
            // direct message. Any other status hides chat, accept, decline and save, and leaves
            // direct message as the flag set it.
            if(user.getUserMatchStatus() == 0) {
                btnAccept.setVisibility(View.VISIBLE);
                btnDecline.setVisibility(View.VISIBLE);
                btnChatNow.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
            }  else if (user.getUserMatchStatus() == 1) {
                btnChatNow.setVisibility(View.VISIBLE);
                btnAccept.setVisibility(View.GONE);
                btnDirectMessage.setVisibility(View.GONE);
                btnDecline.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
            } else {
                btnChatNow.setVisibility(View.GONE);
                btnAccept.setVisibility(View.GONE);
                btnDecline.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
            }

        }

        btnChatNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new GoToChatItem(getActivity(), user).doAction();

            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Jelly.analyticsTracker().trackEvent("core", "yes", "profile", -1, null);

                // Records status 1 on the user, hides the other actions and animates accept away.
                // After the animation's returned duration it calls
                // viewProfileMainDidUpdateMatchStatus, which leaves the profile.
                user.setUserMatchStatus(1, ProfileFragment.this, true);

                btnDirectMessage.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnDecline.setVisibility(View.GONE);
                int delay = ButtonAnimatorUtil.scaleUpAndDisappearDown(btnAccept);

                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewProfileMainDidUpdateMatchStatus();
                    }
                }, delay);



            }
        });


        btnDirectMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jelly.analyticsTracker().trackEvent("core", "msg", "profile", -1, null);

                int delay = ButtonAnimatorUtil.scaleUpAndBack(btnDirectMessage);
                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // When a direct message is allowed, status 3 is set and the accept,
                        // decline and save buttons are hidden. Status 3 does not leave the
                        // profile, and directMessageRequested runs in either case.
                        if (DirectMessageHelper.canSendDirectMessage()){
                            btnSave.setVisibility(View.GONE);
                            btnAccept.setVisibility(View.GONE);
                            btnDecline.setVisibility(View.GONE);
                            user.setUserMatchStatus(3);
                            viewProfileMainDidUpdateMatchStatus();
                        }

                        DirectMessageHelper.directMessageRequested(getActivity(), user);

                    }
                }, delay);

            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jelly.analyticsTracker().trackEvent("core", "no", "profile", -1, null);

                // Status 2 takes the same path as accept, so this also leaves the profile after
                // the animation.
                user.setUserMatchStatus(2, ProfileFragment.this, true);

                btnSave.setVisibility(View.GONE);
                btnAccept.setVisibility(View.GONE);
                btnDirectMessage.setVisibility(View.GONE);

                int delay = ButtonAnimatorUtil.scaleUpAndDisappearDown(btnDecline);


                Jelly.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewProfileMainDidUpdateMatchStatus();
                    }
                }, delay);

            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // On another user's profile, subscribers go straight to the email screen. Others
                // consume the "email" product: a positive remaining count opens the email screen,
                // and otherwise the store opens on the email products. On the user's own profile
                // the button opens the email list instead.
                if(!isCurrentUser) {
                    if (Jelly.storeManager().isSubscribed()) {
                        Intent intent = new Intent(getActivity(), EmailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("jelly_user", user);
                        getActivity().startActivity(intent);
                    } else {
                        new ProductConsumer("email", false, new ProductConsumer.ProductConsumerListener() {
                            @Override
                            public void OnProductConsume(String message, int remains, Boolean status, Date expire) {

                                // The callback can arrive after the fragment has detached, so the
                                // context falls back to getContext and then to the clicked view.
                                // With no context at all, nothing happens.
                                Context context = getActivity();
                                if (context == null) {
                                    context = getContext();
                                }
                                if (context == null && v != null) {
                                    context = v.getContext();
                                }

                                if (context != null) {
                                    if (remains > 0) {
                                        Intent intent = new Intent(context, EmailActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("jelly_user", user);
                                        context.startActivity(intent);

                                    } else {
                                        SmallStoreActivity.startNew(context, "products_email");
                                    }
                                }
                            }

                            @Override
                            public void OnConsumeException(Exception e) {
                                    Log.e("Product consumer host", String.valueOf(e.getMessage()));
                            }
                        }).execute();
                    }
                } else {
                    if (getActivity() instanceof ContentSwitcherActivity) {
                        EmailListFragment fragment = new EmailListFragment();
                        ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, true, "email-menu");
                    }
                }
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCurrentUser && getActivity() instanceof  ContentSwitcherActivity) {
                    EditProfileFragment fragment = new EditProfileFragment();
                    Bundle args = new Bundle();
                    // Asks the edit screen to go back after a successful save, returning here.
                    // onResume then refreshes the items.
                    args.putBoolean("go_back_after_success", true);
                    fragment.setArguments(args);
                    ((ContentSwitcherActivity) getActivity()).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, true, "profile-menu");
                }

            }
        });

        // This runs after the status checks above, so the save button ends hidden on every path
        // through this method.
        btnSave.setVisibility(View.GONE);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The save action runs only for another user's profile. The click is tracked, then
                // SaveForLaterUtil receives the activity, the user id and the button.
                if (!isCurrentUser) {

                    Jelly.analyticsTracker().trackEvent("core", "saveforlater", "profile", -1, null);

                    SaveForLaterUtil.saveOrUndo(getActivity(), user.getId(), btnSave);
                }
            }
        });
    }
    
    private void showEmailVerificationAlert() {
        // Both a resend and an email change rebuild the toast. That hides it and repeats the
        // delayed check against the updated user.
        AccountEmailVerificationHelper helper = new AccountEmailVerificationHelper(getActivity(), user);
        helper.showEmailVerificationAlert(new AccountEmailVerificationHelper.OnVerificationListener() {
            @Override
            public void OnResend() {
                if (getView() != null) {
                    setupVerificationIssuesToast(getView());
                }
            }

            @Override
            public void OnEmailChanged() {
                if (getView() != null) {
                    setupVerificationIssuesToast(getView());
                }
            }
        });
    }
    
    private void showAccountVerificationAlert() {
        AlertFragment alert = new AlertFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", R.string.verify_your_account_alert_title);
        args.putInt("body_id", R.string.verify_your_account_alert_body_1);
        args.putInt("body2_id", R.string.verify_your_account_alert_body_2);
        args.putInt("accept_id", R.string.verify_your_account_alert_accept);
        args.putInt("dismiss_id", R.string.dismiss);
        alert.setArguments(args);

        ((PanelSwitchingActivity)getActivity()).getPanelFragmentSwitcher().switchPanelToFragment(alert);
        alert.setListener(new AlertFragment.Listener() {
            @Override
            public void didSelectButton(int buttonId) {
                // Button 1 starts the video request. The recording returns through
                // onActivityResult and is uploaded in onResume.
                if (buttonId == 1) {
                    accountVerificationHelper.requestVideo(getActivity(), ProfileFragment.this);
                }
            }
        });
    }

    @Override
    public void viewProfileMainDidUpdateMatchStatus() {

        // After a full fetch, incompleteUser and user are different objects, so the new status is
        // copied across.
        incompleteUser.setUserMatchStatus(user.getUserMatchStatus());

        // Leave the profile once the user was accepted or declined
        if(user.getUserMatchStatus() == 2 || user.getUserMatchStatus() == 1) {
            // The back stack is popped first. The lookup of the fragment underneath is posted so
            // it runs on a later handler turn, then the glance pager moves to its next item.
            final FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null){
                fragmentManager.popBackStack();
            }
            Jelly.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fragmentManager != null) {
                        Fragment fragment = fragmentManager.findFragmentById(R.id.content_container);
                        if (fragment instanceof GlancePagerFragment) {
                            ((GlancePagerFragment) fragment).skipToNextItem(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (getView() != null) {
            // Rebuilds with a null bundle, so items do not restore old state over the data that
            // just changed.
            setupListView(getView(), null);
        }
    }

    private boolean willFetchFullUser() {
        // Always true, so the full profile is fetched for incomplete users and ViewProfileMain
        // receives false.
        return true;
    }

    @Override
    public String getMenuId() {
        // The same menu id the edit screen is shown under.
        return "profile-menu";
    }

    @Override
    public void didReportUser(String problem) {
        if (getActivity() != null) {
            if (incompleteUser != null) {
                // Marks the object first shown as blocked, then goes back. The glance pager, if it
                // is in the content container, skips ahead with false.
                incompleteUser.setBlocked(true);
            }
            getActivity().onBackPressed();
            if(getFragmentManager() != null){
                Fragment fragment = getFragmentManager().findFragmentById(R.id.content_container);
                if(fragment instanceof GlancePagerFragment){
                    ((GlancePagerFragment)fragment).skipToNextItem(false);
                }
            }
        }
    }
    
    /**
     * None means no prompt is shown.
     */
    private enum VerificationIssue {
        Account,
        Email,
        None
    }
    
    /**
     * A delayed check that decides whether the toast should prompt the user to verify their
     * account or their email.
     */
    private class CheckShowVerificationIssues implements Runnable {
        private TextView textView;

        private CheckShowVerificationIssues(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            Jelly.v("[ViewProfileMain] checking certification... "+user.isCertified()+" "+user.isCertificationPending()+" "+user.isEmailVerified()+" "+user.isEmailVerificationPending()+" "+user.getFacebookID());
            // The check applies only to the user's own profile and only while no upload is under
            // way. An uncertified account with no pending certification takes precedence, and only
            // otherwise is the email checked.
            if (isCurrentUser && !isAttemptingToUploadVerificationVideo) {
                VerificationIssue issue = VerificationIssue.None;
                if (!user.isCertified() && !user.isCertificationPending()) {
                    issue = VerificationIssue.Account;
                } else if (AccountEmailVerificationHelper.shouldVerifyEmail(User.getCurrentUser(), getActivity(), true)) {
                    issue = VerificationIssue.Email;
                }
                if (issue != VerificationIssue.None) {
                    showVerificationIssue(issue);
                }
            }
        }
        
        /**
         * Shows the account text unless the issue is Email. None never reaches here, because run()
         * filters it out.
         */
        private void showVerificationIssue(VerificationIssue issue) {
            Jelly.v("[ViewProfileMain] showing verification issue "+issue);
            currentVerificationIssue = issue;
            int textId = R.string.verify_your_account;
            switch(issue) {
                case Email:
                    textId = R.string.verify_your_email;
                    break;
            }
            textView.setText(textId);
            textView.setVisibility(View.VISIBLE);
            // Starts the toast above its resting place by its top margin plus its height, then
            // slides it down over 300 ms. For example, a margin of 16 and a height of 48 start it
            // at -64.
            textView.setTranslationY(-(((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin + textView.getHeight()));
            textView.animate().translationY(0).setDuration(300);
        }
    }
}
