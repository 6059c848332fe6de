/*
 * Facebook helpers for logging in with read permissions through the SDK's LoginManager and for a
 * once-a-day credit award per key. openSession registers the caller's callback on the shared
 * CALLBACK manager and starts login; awardCredits checks and records the last award time kept in
 * the "facebook_credits" preferences.
 */
package com.obroria.jelly.user.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.store.AwardPresentingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookUtil {

    /**
     * Award keys become preference-key suffixes, so post and invite awards are timed separately as
     * last_date_awarded_1 and last_date_awarded_2.
     */
    public final static int CREDITS_POST_KEY = 0x01;
    public final static int CREDITS_INVITE_KEY = 0x02;

    public interface InviteListener {
        void didInvite(boolean success);
    }

    public interface PostListener {
        void didPost(boolean success);
    }

    public static final String[] PUBLISH_PERMISSIONS = {"publish_actions"};

    private static FacebookCallback<LoginResult> currentCallback;
    /**
     * One CallbackManager for the app; the login result reaches the registered callback only when
     * activity results are passed to it.
     */
    public static final CallbackManager CALLBACK = CallbackManager.Factory.create();

    public static void openSession(Activity activity, final FacebookCallback<LoginResult> callback) {
        if (activity == null) {
            return;
        }


        currentCallback = callback;
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_birthday");
        permissions.add("user_friends");
        permissions.add("user_photos");

        // The callback is registered before login starts so the result has a receiver.
        LoginManager.getInstance().registerCallback(CALLBACK, callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);

        // Activities that can show a loading fragment display the connecting message while login
        // runs.
        if (activity instanceof LoadingTogglerActivity) {
            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow(R.string.connecting_facebook_loading_message);
        }
    }

    public static void inviteFriends(Activity activity, String message, final InviteListener listener) {
    }

    public static void sharePost(Activity activity, Bundle params, final PostListener listener) {
        Jelly.d("Attempting to share post");
    }

    private static boolean isReadyForPublish() {
        // True only with a current token whose permissions include every entry of
        // PUBLISH_PERMISSIONS.
        return AccessToken.getCurrentAccessToken() != null &&
                AccessToken.getCurrentAccessToken().getPermissions() != null &&
                AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList(PUBLISH_PERMISSIONS));
    }


    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("facebook_credits", Context.MODE_PRIVATE);
    }

    private static void consumeAward(Context context, int awardKey) {
        preferences(context).edit().putLong("last_date_awarded_" + awardKey, System.currentTimeMillis()).apply();
    }

    public static boolean isAvailableForAward(Context context, int awardKey) {
        long lastDateAwarded = preferences(context).getLong("last_date_awarded_" + awardKey, 0);
        // Integer division counts whole days, so an award 23 hours ago gives 0 and is refused,
        // while a key never awarded has timestamp 0 and is accepted.
        if ((System.currentTimeMillis() - lastDateAwarded) / 1000 / 60 / 60 / 24 >= 1) {
            return true;
        }
        return false;
    }

    public static void awardCredits(AwardPresentingActivity activity, int credits, int key) {
        if (isAvailableForAward(activity.getActivity(), key)) {
            Jelly.creditsManager().awardCredits(credits, false);
            // The award time is stored even when the activity isn't running and no award is
            // presented.
            consumeAward(activity.getActivity(), key);
            if (activity.isRunning()) {
                Context context = activity.getActivity();
                activity.getAwardPresenter().presentAward(R.drawable.facebook_award, context.getString(R.string.facebook_credits_award, credits));
            }
        }
    }
}
