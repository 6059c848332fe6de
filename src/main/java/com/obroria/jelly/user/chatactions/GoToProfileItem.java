/*
 * Chat-menu action that hides the soft keyboard and then shows a Chattable's profile. A Chattable
 * that is already a User is shown at once. Any other is first fetched by ID with UserFetcherTask,
 * and activities that support it show a loading overlay while the fetch runs. Showing a profile
 * means swapping in a ProfileFragment inside a ContentSwitcherActivity, or else starting
 * MainJellyActivity with the user as the go_to_profile extra.
 */
package com.obroria.jelly.user.chatactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obroria.jelly.MainJellyActivity;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.profile.view.ProfileFragment;
import com.obroria.jelly.searchoptions.SearchOptions;
import com.obroria.jelly.user.Chattable;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.wiire.core.util.AsyncTaskResult;

public class GoToProfileItem extends ChattableActionItem {

    private boolean addBackstack = false;

    public GoToProfileItem(Activity activity, Chattable user) {
        super(activity, user);
    }

    /**
     * addbackstack is unboxed into the primitive field, so it must not be null.
     */
    public GoToProfileItem(Activity activity, Chattable user, Boolean addbackstack) {
        super(activity, user);
        addBackstack = addbackstack;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.go_to_profile);
    }

    @Override
    public void doAction() {
        
        SearchOptions.hideSoftKeyboard(activity);

        if(user instanceof User) {
            showProfileForUser((User)user);
        }
        else {
            // Shows the overlay with an empty message, and the fetch callback below hides it
            // again.
            if(activity instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow("");
            }


            new UserFetcherTask(activity, user.getId(), new AsyncTaskResult.Listener<User>() {
                @Override
                public void asyncTaskDone(AsyncTaskResult<User> task) {
                    // Any exception while hiding the overlay, reading the result or showing the
                    // profile is only printed, so in that case no profile appears.
                    try {
                        if(activity instanceof LoadingTogglerActivity) {
                            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
                        }


                        showProfileForUser(task.getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }


    /**
     * Unlike the user-action variant, this passes no name or picture views to the fragment
     * switcher.
     */
    private void showProfileForUser(User user) {
        if( activity instanceof ContentSwitcherActivity) {
            ProfileFragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putParcelable("user", user);
            fragment.setArguments(args);

            ((ContentSwitcherActivity) activity).getContentFragmentSwitcher().contentFragmentSwitcherShowFragment(fragment, true, "profile-menu", addBackstack);
        }
        else {
            Intent intent = new Intent(activity, MainJellyActivity.class);
            intent.putExtra("go_to_profile", user);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.go2profile_ico;
    }
}
