/*
 * Swaps the fragment in one content container of a ContentSwitcherActivity, either replacing it or
 * adding it onto the back stack, and adjusts the surrounding screen as it does so. Every show
 * overload funnels into the six-argument version. That version hides loading and panel fragments,
 * builds a fading transaction with optional shared-element transitions, commits it, toggles the
 * action bar and may prompt for email verification. The tag of each show call is remembered so
 * that a back-stack listener registered in the constructor can report the previous tag. Clearing
 * pops the back-stack entries that the add path pushed.
 */
package com.obroria.jelly.content;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.howto.fragments.HowToFragment;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.photos.add.ChoosePhotoSourceFragment;
import com.obroria.jelly.profile.edit.wizard.WizardFragment;
import com.obroria.jelly.profile.view.AccountEmailVerificationHelper;
import com.obroria.jelly.user.User;
import com.obroria.jelly.welcome.WelcomeFragment;

/**
 * Switches the fragment shown in the activity's content container.
 */
public class ContentFragmentSwitcher {

    /**
     * Tag passed to the show call before the most recent one; this is the value the back-stack
     * listener reports.
     */
    private String lastTag = "";
    /**
     * Tag of the most recent show call; it moves into lastTag on the next call.
     */
    private String Tag = "";

    private Boolean fragmentAdded = false;

    public interface backOnResume {
        void onFragmentResume ();
    }


    public interface backStackListenerActivity {

        void onBackStackChanged (String Tag);
    }

    public interface menuIdFragment {

        String getMenuId ();
    }

    private int contentId;

    private ContentSwitcherActivity activity;

    public ContentFragmentSwitcher (ContentSwitcherActivity activity) {

        // Defaults to the layout's content_container view.
        this(activity, R.id.content_container);
    }

    public ContentFragmentSwitcher (ContentSwitcherActivity activity, int container) {

        this.activity = activity;
        contentId = container;

        // The listener is registered only for activities that implement backStackListenerActivity,
        // and it fires on every back-stack change, passing lastTag as it is at that moment.
        if (this.activity instanceof ContentFragmentSwitcher.backStackListenerActivity)
            this.activity.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {

                    ((ContentFragmentSwitcher.backStackListenerActivity) ContentFragmentSwitcher.this.activity).onBackStackChanged(lastTag);
                }
            });
    }

    public void contentFragmentSwitcherShowFragment (Fragment content,
                                                     boolean logBackStart,
                                                     View sharedPicture, View sharedName, String tag) {
        contentFragmentSwitcherShowFragment(content, logBackStart, sharedPicture, sharedName, tag, false);
    }

    /**
     * Shows a fragment in the the content container.
     * If the Activity is a {@link LoadingTogglerActivity} it also hides the loading fragment;
     *
     * @param content Fragment that will be added to, or replace, the content fragment.
     * @param add If true the fragment is added and put on the back stack, otherwise it replaces the old one.
     */
    public void contentFragmentSwitcherShowFragment (Fragment content,
                                                     boolean logBackStart,
                                                     View sharedPicture, View sharedName, String tag,Boolean add) {

        // When the activity is not running the call does nothing at all, including no tag
        // bookkeeping.
        if (activity.isRunning()) {

            if (activity instanceof LoadingTogglerActivity)
                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();

            if (activity instanceof PanelSwitchingActivity)
                ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().hideCurrentPanelFragment();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

            // Logs only when the container already holds a fragment.
            if (logBackStart && activity.getSupportFragmentManager().findFragmentById(contentId) != null)
                Log.d("BackSTack", "content :" + content.toString());

            if (add) {
                Log.d("BackSTack", "Add :" + content.toString());
                // Added fragments carry the tag "content" and the back-stack name "content", which
                // contentFragmentSwitcherClearBackStack pops by name.
                transaction.add(contentId, content, "content");
                transaction.addToBackStack("content");
            } else {
                Log.d("BackSTack", "Replace :" + content.toString());
                // A replace is not put on the back stack, so Back does not return to the old
                // fragment.
                transaction.replace(contentId, content, "content");
            }

            // For example, after show calls with tags "a" then "b", lastTag is "a" and Tag is "b".
            lastTag = Tag;
            Tag = tag;

            if (!fragmentAdded) {
                fragmentAdded = true;
            }

            // Shared elements are paired with transition names from string resources, so the
            // incoming fragment must use the same names.
            if (sharedPicture != null)
                transaction.addSharedElement(sharedPicture, ((Activity) activity).getResources().getString(R.string.transition_object_picture));

            if (sharedName != null)
                transaction.addSharedElement(sharedName, ((Activity) activity).getResources().getString(R.string.transition_object_name));

            // Allows a commit after state has been saved; such a transaction can be lost if the
            // activity is later restored.
            transaction.commitAllowingStateLoss();

            // The action bar is hidden only for the welcome screen and shown for any other
            // content.
            if (content instanceof com.obroria.jelly.welcome.WelcomeFragment
                    && activity.getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) activity.getActivity()).getSupportActionBar().hide();
            } else {
                ((AppCompatActivity) activity.getActivity()).getSupportActionBar().show();
            }

            // The email verification alert is skipped for wizard, photo-source, welcome and how-to
            // fragments, and otherwise appears only when the helper decides the current user
            // should verify.
            if (content != null
                    && !(content instanceof WizardFragment)
                    && !(content instanceof ChoosePhotoSourceFragment)
                    && !(content instanceof WelcomeFragment)
                    && !(content instanceof HowToFragment)

                    ) {
                if (AccountEmailVerificationHelper.shouldVerifyEmail(User.getCurrentUser(), activity.getActivity())) {
                    (new AccountEmailVerificationHelper(activity.getActivity(), User.getCurrentUser())).showEmailVerificationAlert(null);
                }
            }
        }
    }

    /**
     * Shows a fragment in the the content container.
     * If the Activity is a {@link LoadingTogglerActivity} it also hides the loading fragment;
     *
     * @param content Fragment that will replace the old content fragment.
     */
    public void contentFragmentSwitcherShowFragment (Fragment content, boolean logBackStart, String tag) {

        contentFragmentSwitcherShowFragment(content, logBackStart, null, null, tag,false);
    }
    public void contentFragmentSwitcherShowFragment (Fragment content, boolean logBackStart, String tag,Boolean add) {

        contentFragmentSwitcherShowFragment(content, logBackStart, null, null, tag,add);
    }

    /**
     * Reads the container given to the constructor.
     */
    public Fragment getCurrentContentFragment () {

        // Returns null when the container is empty.
        return activity.getSupportFragmentManager().findFragmentById(contentId);
    }

    public void excecutePendingActions () {

        try {
            // Runs committed transactions now, so getCurrentContentFragment sees the new fragment;
            // exceptions are printed and swallowed.
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void contentFragmentSwitcherClearBackStack(){

        if (activity.isRunning()) {
            try {
                // Pops entries named "content" down to and including the named entry, undoing the
                // add path; exceptions are swallowed, and nothing happens when the activity is not
                // running.
                activity.getSupportFragmentManager().popBackStack("content",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }catch (Exception e){
                // Ignored
            }
        }
    }
}
