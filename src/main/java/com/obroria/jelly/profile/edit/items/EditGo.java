/*
 * Button item that saves the profile. A click plays a scale animation and, after the delay it
 * returns, checks that a basic profile exists and that the age meets the configured minimum,
 * showing an alert panel when either fails. Otherwise it shows a loading panel and runs the
 * profile update task. On success it pushes search options if needed and runs a user status check,
 * optionally going back afterwards; on failure it shows the exception message. Signup analytics
 * are sent only the first time a user without a basic profile saves one.
 */
package com.obroria.jelly.profile.edit.items;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.searchoptions.SearchOptionsUpdateToServerTask;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.UserProfileUpdateTask;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.ButtonAnimatorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;

public class EditGo extends EditProfileItem {
    private Activity activity;
    private boolean goBackAfterSuccess;
    /**
     * Whether the user already had a basic profile when set; once true, the signup analytics are
     * not sent again.
     */
    private boolean hadBasicProfile;

    public EditGo(Activity activity, boolean goBackAfterSuccess) {
        this.activity = activity;
        this.goBackAfterSuccess = goBackAfterSuccess;
    }

    @Override
    public void setUser(User user) {
        super.setUser(user);
        // Captured here, before any edits, so the first successful save can be told apart from
        // later ones.
        hadBasicProfile = user.hasBasicProfile();
    }

    @Override
    public void adaptView(View v) {
        setClickAction(v.findViewById(R.id.edit_profile_go_button));
    }

    public void setClickAction(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits the delay that scaleAndBack returns before running the save.
                Jelly.handler.postDelayed(goRunnable, ButtonAnimatorUtil.scaleAndBack(v, 1.1f));
            }
        });
    }

    @Override
    public int layoutID() {
        return R.layout.edit_profile_go;
    }

    private Runnable goRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks run in order, basic profile first and then age, so an age is computed only
            // for a profile that passed the first check.
            if (!user.hasBasicProfile()) {
                // Outside a PanelSwitchingActivity the check still stops the save, but no alert is
                // shown.
                if (activity instanceof PanelSwitchingActivity) {
                    AlertFragment alertFragment = new AlertFragment();
                    Bundle args = new Bundle();
                    args.putInt("title_id", R.string.exception_basic_profile_missing_title);
                    args.putInt("body_id", R.string.exception_basic_profile_missing_body);
                    alertFragment.setArguments(args);
                    ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
                }
            } else if (AgeUtil.getAge(user.getBirthDate()) < activity.getResources().getInteger(R.integer.min_age)) {
                if (activity instanceof PanelSwitchingActivity) {
                    AlertFragment alertFragment = new AlertFragment();
                    Bundle args = new Bundle();
                    args.putInt("title_id", R.string.exception_age_too_low_title);
                    // The minimum age is passed as a format argument so the body text can include
                    // it.
                    args.putString("body", activity.getString(R.string.exception_age_too_low_body, activity.getResources().getInteger(R.integer.min_age)));
                    alertFragment.setArguments(args);
                    ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
                }
            } else {
                // Analytics fire before the update task runs, so they are sent even if the save
                // later fails.
                if (!hadBasicProfile) {
                    trackAnalytics();
                    hadBasicProfile = true;
                }

                if (activity instanceof LoadingTogglerActivity) {
                    ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow(R.string.updating_profile_loading_message);
                }
                new UserProfileUpdateTask(activity, user, new UserProfileUpdateTask.Listener() {
                    @Override
                    public void userProfileUpdateTaskFinished(Exception exception) {
                        // The loading panel is hidden before the result is examined, so it goes
                        // away on success and on failure alike.
                        if (activity instanceof LoadingTogglerActivity) {
                            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
                        }

                        if (exception == null) {
                            // Also push the search options if they are not online yet.
                            if (!Jelly.searchOptions().hasSearchOptionsOnline()) {
                                Jelly.searchOptions().loadLocal(activity);
                                new SearchOptionsUpdateToServerTask(Jelly.searchOptions(), null).execute();
                            }

                            UserStatusCheck userStatusCheck = new UserStatusCheck(activity);
                            // With goBackAfterSuccess the activity goes back only after the status
                            // check calls back.
                            if (goBackAfterSuccess) {
                                userStatusCheck.doUserStatusCheck(false, new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.onBackPressed();
                                    }
                                });
                            } else {
                                userStatusCheck.doUserStatusCheck(false);
                            }
                        } else {
                            if (activity instanceof PanelSwitchingActivity) {
                                AlertFragment alertFragment = new AlertFragment();
                                Bundle args = new Bundle();
                                args.putInt("title_id", R.string.exception);
                                args.putString("body", exception.getMessage());
                                alertFragment.setArguments(args);
                                ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
                            }
                        }
                    }
                }).execute();
            }
        }
    };

    private void trackAnalytics() {
        Jelly.analyticsTracker().trackEvent(
                "signup",
                "basicprofile",
                null,
                -1L,
                null);

        // One point per optional field that is filled, out of eight checks.
        int completeness = 0;
        if (user.getCurrentTopics().size() > 0) completeness++;
        if (!user.getBio().isEmpty()) completeness++;
        if (user.getHeight() > 0) completeness++;
        if (!user.getBodyType().isEmpty()) completeness++;
        if (!user.getEthnicity().isEmpty()) completeness++;
        if (!user.getReligion().isEmpty()) completeness++;
        if (user.getLanguages().size() > 0) completeness++;
        if (user.getInterests().size() > 0) completeness++;

        // Integer division rounds down: three filled fields give 3 * 100 / 8 = 37, and all eight
        // give 100.
        int percent = completeness * 100 / 8;
        Jelly.analyticsTracker().trackEvent(
                "signup",
                "fullprofile",
                null,
                percent,
                null);
    }
}
