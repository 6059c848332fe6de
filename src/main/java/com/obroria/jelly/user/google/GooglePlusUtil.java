/*
 * Keeps one shared GoogleApiClient, plus cached sign-in options and a cached credential request,
 * in static fields, and wraps Google sign-in and saved-credential calls around that client. A
 * newClient call has to come before signIn, saveCredentials or deleteCredentials, because these
 * pass the static client without checking it. signIn returns its result to the activity under
 * GOOGLE_SIGN_IN. handleSignInResult takes such a result, logs an analytics event and hands the
 * account to UserStatusCheck.getGoogleLogin. Downtime reported back from that call is shown as a
 * connection-error fragment, and other connection failures are shown as an alert panel.
 */
package com.obroria.jelly.user.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.Plus;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.request.DowntimeData;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.AlertFragment;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;

public class GooglePlusUtil {

    /**
     * Request code that signIn passes to startActivityForResult, so the activity's
     * onActivityResult can recognise the sign-in result.
     */
    public static final int GOOGLE_SIGN_IN = 9001;

    /**
     * Request code for the resolution flow that saveCredentials starts when a save needs the
     * user's confirmation.
     */
    public static final int RC_SAVE = 9451;
    public static final int RC_READ = 9452;

    private static CredentialRequest mCredentialRequest;
    private static GoogleSignInOptions gso;
    /**
     * The one client shared by every static method here. It is built from the application context
     * rather than from the activity passed to newClient.
     */
    private static GoogleApiClient googleApiClient;

    /**
     * Returns the existing client once one has been built, so the callbacks given on later calls
     * are never registered. The client is built here but not connected.
     */
    public static GoogleApiClient newClient(Activity activity, ConnectionCallbacks ccb, OnConnectionFailedListener cfl) {
        if (googleApiClient == null)
            googleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addApi(LocationServices.API)
                    .addApi(Auth.CREDENTIALS_API)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, getSignInOptions())
                    .addApi(Plus.API)
                    .addApi(AppInvite.API)
                    .addConnectionCallbacks(ccb)
                    .addOnConnectionFailedListener(cfl)
                    .build();

        return googleApiClient;
    }

    /**
     * Unlike the other overload, this always builds a new client and replaces the shared one, with
     * sign-in options that preselect the given account. Callers still holding the previous client
     * keep a separate instance.
     */
    public static GoogleApiClient newClient(String email, Activity activity, ConnectionCallbacks ccb, OnConnectionFailedListener cfl) {
        googleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                .addApi(LocationServices.API)
                .addApi(Auth.CREDENTIALS_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, getSignInOptions(email))
                .addApi(Plus.API)
                .addApi(AppInvite.API)
                .addConnectionCallbacks(ccb)
                .addOnConnectionFailedListener(cfl)
                .build();

        return googleApiClient;
    }

    /**
     * Builds the options once and caches them in gso. Because getSignInOptions(email) writes the
     * same field, this returns the account-specific options after that overload has run.
     */
    public static GoogleSignInOptions getSignInOptions() {
        if (gso == null)
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .requestScopes(new Scope( "https://www.googleapis.com/auth/plus.login" ))
                    .build();

        return gso;
    }

    /**
     * Always rebuilds and overwrites the cached gso, so the account name stays in effect for later
     * calls to the no-argument overload.
     */
    public static GoogleSignInOptions getSignInOptions(String email) {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestScopes(new Scope( "https://www.googleapis.com/auth/plus.login" ))
                .setAccountName(email)
                .build();

        return gso;
    }

    /**
     * Request for stored password credentials and for Google or Facebook accounts, built on first
     * use and reused after that.
     */
    public static CredentialRequest getCredentialRequest() {
        if (mCredentialRequest == null)
            mCredentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes(IdentityProviders.GOOGLE, IdentityProviders.FACEBOOK)
                    .build();

        return mCredentialRequest;
    }

    /**
     * Password credential keyed by email, with no account type.
     */
    public static Credential getCredentials(String email, String password) {
        return (new Credential.Builder(email))
                .setPassword(password)
                .build();
    }

    /**
     * Identity-provider credential: an account type and display name, with no password.
     */
    public static Credential getCredentials(String email, String name, String accounntType) {
        return (new Credential.Builder(email))
                .setAccountType(accounntType)
                .setName(name)
                .build();
    }

    public static Credential getCredentials(String email, String name, String accountType, Uri profilePictureUri) {
        return new Credential.Builder(email)
                .setAccountType(accountType)
                .setName(name)
                .setProfilePictureUri(profilePictureUri)
                .build();
    }

    /**
     * Saves through the shared client and reports the outcome as a toast on the given activity.
     * When the save needs user action, its resolution is started, and the outcome reaches the
     * activity's onActivityResult under RC_SAVE. If that intent cannot be sent, the same "Save
     * failed" toast is shown as for a failure that has no resolution.
     */
    public static void saveCredentials(Credential credential, final Activity activity) {

        Auth.CredentialsApi.save(googleApiClient, credential).setResultCallback(
                new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        Status status = result.getStatus();
                        if (status.isSuccess()) {
                            Log.d("GOOGLE CREDENTIALS", "SAVE: OK");
                            Toast.makeText(activity, "Credentials saved", Toast.LENGTH_SHORT).show();
                        } else {
                            if (status.hasResolution()) {
                                try {
                                    status.startResolutionForResult(activity, RC_SAVE);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e("GOOGLE CREDENTIALS", "STATUS: Failed to send resolution.", e);
                                    Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });
    }

    /**
     * Deletes asynchronously; a toast appears only on success, and a failure shows nothing.
     */
    public static void deleteCredentials(Credential credential, final Activity activity) {
        Auth.CredentialsApi.delete(googleApiClient, credential).setResultCallback(
                new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        Status status = result.getStatus();
                        if (status.isSuccess()) {
                            Toast.makeText(activity, "Credential deleted", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Any exception from the call is caught and dropped, so this method never throws.
     */
    public static void disableAutoSignIn() {
        try {
            Auth.CredentialsApi.disableAutoSignIn(googleApiClient);
        } catch (Exception ex) {
        }
    }

    /**
     * The result comes back to the activity's onActivityResult with request code GOOGLE_SIGN_IN.
     */
    public static void signIn(Activity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Does nothing unless the shared client exists and is connected; the callback ignores the
     * returned status.
     */
    public static void signOut() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {

                }
            });
        }
    }

    /**
     * Same guard as signOut: no client, or one that is not connected, means nothing happens.
     */
    public static void revokeAccess() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {

                }
            });
        }
    }

    /**
     * A null or unsuccessful result is dropped without any message; only a successful sign-in goes
     * on to the login task.
     */
    public static void handleSignInResult(GoogleSignInResult result, Activity activity) {
        if (result != null && result.isSuccess()) {
            startUserLoginTask(activity, result.getSignInAccount());
        }
    }

    /**
     * Records a signup event, then passes the account to UserStatusCheck.getGoogleLogin with the
     * arguments as they stand. Downtime is routed to the connection-error screen and other
     * connection errors to an alert.
     */
    private static void startUserLoginTask(final Activity activity, GoogleSignInAccount account) {

        Jelly.analyticsTracker().trackEvent("signup", "signup_mid", "google", -1L,
                null);

        UserStatusCheck.getGoogleLogin(account, "", -1, activity, new UserStatusCheck.ConnectionErrorListener() {
            @Override
            public void onDowntime(DowntimeData downtimeData) {
                showDowntimeConnectionErrorFragment(activity, downtimeData);
            }

            @Override
            public void onConnectionError(Exception ex) {
                showAlertForException(activity, ex);
            }
        }, true);
    }

    private static void showAlertForException(Activity activity, Exception e) {
        // Closes the session first, then shows the exception's message in an alert panel.
        Jelly.session().close();
        AlertFragment fragment = new AlertFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title_id", R.string.exception);
        bundle.putString("body", e.getMessage());
        fragment.setArguments(bundle);
        // The cast assumes a PanelSwitchingActivity. With any other activity, the cast failure is
        // caught and no alert appears, but the loading indicator below is still hidden.
        try {
            ((PanelSwitchingActivity) activity).getPanelFragmentSwitcher().switchPanelToFragment(fragment);
        } catch (Exception ignored) {
        }
        if (activity instanceof LoadingTogglerActivity)
            ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentHide();
    }

    private static void showDowntimeConnectionErrorFragment(Activity activity, DowntimeData downtimeData) {
        // Retry is turned off on the downtime data before it is attached to the fragment.
        // Activities that are not a ContentSwitcherActivity show nothing.
        downtimeData.isRetryActionAllowed = false;
        if (activity instanceof ContentSwitcherActivity) {
            Fragment fragment = ConnectionErrorUtil.showFragment(
                    ((ContentSwitcherActivity) activity).getContentFragmentSwitcher(), ConnectionErrorFragment
                            .RetryAction.Login);
            // The flags go into the fragment's existing argument bundle after showFragment has
            // returned it.
            fragment.getArguments().putBoolean("hide_topbar_buttons", true);
            fragment.getArguments().putParcelable("downtime_data", downtimeData);
        }
    }
}
