/*
 * A login button that serves as the Facebook SDK login callback: on success it fetches the user's
 * profile with a Graph me request, checks the birthday against the app's minimum age and hands
 * token and profile to UserStatusCheck.getFacebookLogin. Cancel, errors, a failed fetch, a
 * too-young user and downtime end in a hidden loading indicator, an alert or a connection-error
 * screen. The activity is found by unwrapping the view's context, and the friends-blocking flag
 * must be set before login starts.
 */
package com.obroria.jelly.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.DowntimeData;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class FacebookLoginButton extends AppCompatButton implements FacebookCallback<LoginResult> {

    /**
     * Passed to the server login; the signup fragment sets it from its checkbox just before
     * opening the session.
     */
    private boolean blockFacebookFriends;
    private ProfileTracker mProfileTracker;

    public FacebookLoginButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        isInEditMode();
    }

    public FacebookLoginButton(Context context) {
        super(context);
    }

    public void setBlockFacebookFriends(boolean b) {
        blockFacebookFriends = b;
    }

    /**
     * Closes the app session first, then casts the activity to PanelSwitchingActivity
     * unconditionally and shows the exception message in an alert panel.
     */
    private void showAlertForException(Activity activity, Exception e) {
        Jelly.session().close();

        AlertFragment alertFragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", R.string.exception);
        args.putString("body", e.getMessage());
        alertFragment.setArguments(args);
        ((PanelSwitchingActivity)activity).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
        if (activity instanceof LoadingTogglerActivity) {
            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
        }
    }

    private void showDowntimeConnectionErrorFragment(Activity activity, DowntimeData downtimeData) {
        // Retry is turned off on the downtime data before it is attached to the error fragment's
        // arguments.
        downtimeData.isRetryActionAllowed = false;
        if (activity instanceof ContentSwitcherActivity) {
            // Only a ContentSwitcherActivity gets the error screen; other activities show nothing
            // for downtime.
            Fragment fragment = ConnectionErrorUtil.showFragment(((ContentSwitcherActivity) activity).getContentFragmentSwitcher(), ConnectionErrorFragment.RetryAction.Login);
            fragment.getArguments().putBoolean("hide_topbar_buttons",true);
            fragment.getArguments().putParcelable("downtime_data", downtimeData);
        }
    }

    /**
     * FacebookCallback Interface
     **/
    @Override
    public void onSuccess(LoginResult loginResult) {
        setFacebookData(loginResult);
    }
    @Override
    public void onCancel() {
        Log.v("facebook - onCancel", "cancelled");
        Activity activity = getActivity();
        if (activity instanceof LoadingTogglerActivity) {
            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
        }
    }

    @Override
    public void onError(FacebookException e) {
        Log.v("facebook - onError", e.getMessage());
        Activity activity = getActivity();
        if (activity instanceof LoadingTogglerActivity) {
            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
        }
        showAlertForException(activity,e);
    }

    /**
     * Helpers
     **/

    private Activity getActivity() {
        // The view's context may be a wrapper around the activity, so the chain of base contexts
        // is walked until an Activity is found, returning null when none is reached.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The activity is captured now for the asynchronous callback; a missing or empty response
     * hides loading and shows a connection-error alert, but only when an activity was found.
     */
    private void setFacebookData(final LoginResult loginResult)
    {
        final Activity activity = getActivity();
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response != null && response.getJSONObject() != null) {
                            Log.i("Response", response.toString());
                            verifyAgeAndLogin(response.getJSONObject(), activity, loginResult.getAccessToken());
                        }else{
                            if (activity!=null) {
                                if (activity instanceof LoadingTogglerActivity) {
                                    ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
                                }
                                showAlertForException(activity, new Exception("Connection Error"));
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,last_name,gender, birthday,picture{url}");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Chooses between server login and an alert with two flags: failedInternalData stays true only
     * when the data is null, and failedAgeToLogin is set when the computed age is below the
     * min_age integer resource.
     */
    public void verifyAgeAndLogin(JSONObject fbUserJsonData, Activity activity, AccessToken accessToken){
        boolean failedAgeToLogin = false;
        boolean failedInternalData=true;

        try {
            // Parses the birthday field as month/day/year in the default locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            if (activity==null){
                activity=getActivity();
            }

            // A null profile is routed through the ParseException handler so it ends as a
            // connection-error alert.
            if (fbUserJsonData==null) throw new ParseException("",0);

            // Any failure here, such as a missing birthday, is swallowed and leaves
            // failedAgeToLogin false, so login proceeds without an age check.
            try {
                Date date = sdf.parse(fbUserJsonData.getString("birthday"));
                int age = AgeUtil.getAge(date);
                int minimumLoginAge=activity.getResources().getInteger(R.integer.min_age);
                // If min_age were 18, age 17 fails and 18 passes, since the test is strictly less
                // than.
                if (age < minimumLoginAge) {
                    failedAgeToLogin = true;
                }
            } catch (Exception e) {
            }
            failedInternalData=false;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!failedInternalData && !failedAgeToLogin) {
            startUserLoginTask(activity, accessToken, fbUserJsonData);
        }else{
            AlertFragment alertFragment = new AlertFragment();
            Bundle args = new Bundle();
            // Title and body follow the same flag: data failures show the connection-error pair,
            // age failures the too-young pair.
            args.putInt("title_id", (failedInternalData) ? R.string.exception_connection_error : R.string.exception_age_too_low_title);
            args.putString("body", (failedInternalData) ? getResources().getString(R.string.exception_connection_error_suggestion): getResources().getString(R.string.exception_age_too_low_body));
            alertFragment.setArguments(args);
            if (activity!=null) {
                ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(alertFragment);
            }

            if (activity!=null && activity instanceof LoadingTogglerActivity) {
                ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
            }
            // Logging out of the SDK clears its current access token, so the next attempt starts a
            // fresh login.
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Records a signup analytics event, then starts the server login with the token string;
     * downtime shows the retry-disabled error screen and connection errors show an alert, both
     * using the activity captured here.
     */
    private void startUserLoginTask(final Activity activity, AccessToken accessToken, JSONObject facebookData) {
        // Track
        Jelly.analyticsTracker().trackEvent("signup", "signup_mid", "facebook", -1, null);

        // Get User object
        UserStatusCheck.getFacebookLogin(accessToken.getToken(), facebookData, blockFacebookFriends, activity, new UserStatusCheck.ConnectionErrorListener() {
            @Override
            public void onDowntime(DowntimeData downtimeData) {
                showDowntimeConnectionErrorFragment(activity, downtimeData);
            }

            @Override
            public void onConnectionError(Exception e) {
                showAlertForException(activity, e);
            }
        }, true);

    }
}
