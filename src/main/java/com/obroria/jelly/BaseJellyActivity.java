/*
 * Abstract base activity for the app's screens. onCreate builds the fragment switchers, loading
 * toggler, award and subscription presenters and undo manager, and the lifecycle callbacks are
 * forwarded to the Hurly, Wiire and Jelly core objects. A Google API client connects in onStart
 * and disconnects in onStop. Stored credentials are read once the client is connected and routed
 * to email, Google or Facebook sign-in. Runtime permission callbacks are queued per permission
 * group, so one system request serves every waiter. Location comes from a one-shot fused update,
 * the last known fix or a map picker, and feeds the location keeper before the user status check
 * continues.
 */
package com.obroria.jelly;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.obroria.hurly.core.Hurly;
import com.obroria.jelly.chat.JellyUploadService;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingFragmentToggler;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.panel.PanelFragment;
import com.obroria.jelly.panel.PanelFragmentSwitcher;
import com.obroria.jelly.panel.PanelSwitchingActivity;
import com.obroria.jelly.store.AwardPresenter;
import com.obroria.jelly.store.AwardPresentingActivity;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsDialogHelper;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenter;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsPresenterActivity;
import com.obroria.jelly.user.UserStatusCheck;
import com.obroria.jelly.user.facebook.FacebookUtil;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.util.dialog.OptionsDialogUtil;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;
import com.obroria.jelly.util.undo.UndoActivity;
import com.obroria.jelly.util.undo.UndoManager;
import com.obroria.jelly.welcome.FacebookLoginButton;
import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.location.LocationShareActivity;
import com.obroria.wiire.core.service.BaseActivity;
import com.obroria.wiire.core.service.WiireService;
import com.obroria.wiire.core.upload.UploadService;
import com.obroria.wiire.core.util.OnBackPressedManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply only contentLayout. Through the implemented interfaces, helpers reach this
 * activity's switchers, presenters, undo manager and permission queues via getters instead of
 * depending on the concrete class.
 */
public abstract class BaseJellyActivity extends BaseActivity implements ContentSwitcherActivity, PanelSwitchingActivity, LoadingTogglerActivity, AwardPresentingActivity, TelcelSubsPresenterActivity, UndoActivity
        , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserStatusCheck.DefineLocationActivity, LocationProviderWithSingleUpdate.PermissionRequestActivity {

    /**
     * The helper fields below are assigned in onCreate, so their getters return null before
     * onCreate has run.
     */
    private ContentFragmentSwitcher contentFragmentSwitcher;
    private PanelFragmentSwitcher panelFragmentSwitcher;
    private LoadingFragmentToggler loadingFragmentToggler;
    private UndoManager undoManager;
    /**
     * Set true in onCreate and onStart and false in onStop. It is exposed through isRunning().
     */
    private boolean isRunning = false;

    private AwardPresenter awardPresenter;
    private TelcelSubsPresenter telcelSubsPresenter;

    /**
     * This field is replaced in onCreate and again in onCreate's Google-credential path
     * (onCredentialRetrieved). Code must read the field each time rather than keep an older
     * reference.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request codes for the credential save and read resolutions. onActivityResult matches them,
     * so they must not collide with the other codes it checks.
     */
    private static final int RC_SAVE = 9451;
    private static final int RC_READ = 9452;

    /**
     * Set by onConnected. It lets getStoredCredentials issue a read at once instead of waiting,
     * and it gates googleApiConnected.
     */
    private boolean gapiConnected = false;
    /**
     * Marks a credential read as pending. requestCredentials clears it when it issues the request,
     * so each getStoredCredentials call leads to at most one read.
     */
    private boolean requestStoredCredentials = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation comes from an integer resource, so resource qualifiers can choose it per
        // device configuration.
        setRequestedOrientation(getResources().getInteger(R.integer.orientation));
        // These helpers are built before setContentView and the core onCreate calls, so anything
        // those calls trigger can already reach them through the getters.
        contentFragmentSwitcher = new ContentFragmentSwitcher(this);
        loadingFragmentToggler = new LoadingFragmentToggler(this);
        panelFragmentSwitcher = new PanelFragmentSwitcher(this);
        awardPresenter = new AwardPresenter(this);
        telcelSubsPresenter = new TelcelSubsPresenter(this);
        setContentView(contentLayout());
        // Only on a fresh start. A recreated activity carries a saved bundle, so the same
        // invitation is not parsed and tracked twice.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Accepts either an app-invite referral or an intent whose data URI starts with the
            // carrier link prefix.
            if (AppInviteReferral.hasReferral(intent) || (intent.getData() != null &&
                    intent.getData().toString().startsWith("https://app-links.example/carrier/"))) {
                String invitationId = AppInviteReferral.getInvitationId(intent);
                String deepLink;
                // The referral's deep link is preferred. When it yields none, the raw data URI of
                // the intent is used instead.
                deepLink = AppInviteReferral.getDeepLink(intent);
                if (deepLink == null) {
                    deepLink = intent.getData().toString();
                }
                // Strips the prefix so only the parameter tail remains. For example, prefix +
                // "tel=123&ftid=ab-9" becomes "tel=123&ftid=ab-9".
                deepLink = deepLink.replace("https://app-links.example/carrier/", "");

                setDeepLinkInstalation(deepLink);
                // Analytics event carrying both the invitation id and the stripped link.
                Jelly.analyticsTracker().trackEvent("appinvitation", "got_invitation", "id: " + invitationId + " ; link: "+deepLink, -1, null);
            }
        }
        // Subclass hook. Unlike the deep-link branch above, it runs on every onCreate, including
        // recreations.
        checkIncomingUriForSubscriptions();
        // Core libraries receive onCreate in this fixed order, after the content view exists.
        Hurly.onCreate(this, savedInstanceState);
        Wiire.onCreate(this, savedInstanceState);
        Jelly.onCreate(this, savedInstanceState);
        isRunning = true;
        // Must follow setContentView, because the undo bar view is looked up in the inflated
        // layout.
        undoManager = new UndoManager(findViewById(R.id.undobar));

        // This activity is passed as the connection and failure callbacks. Connection starts in
        // onStart, not here.
        googleApiClient = GooglePlusUtil.newClient(this, this, this);
    }

    /**
     * Pulls two parameters out of the stripped link with find(), which takes the first match
     * anywhere in the string. Tracing "tel=123&ftid=ab-9": tel becomes "123", and ftid becomes
     * "ab-9", because the character class allows word characters and hyphens and stops at '&'.
     * Only ftid drives any action; tel is only logged. When no ftid is present, both values stay
     * empty and nothing is stored.
     */
    private void setDeepLinkInstalation(String deepLink) {
        String tel = "";
        String ftid = "";
        Pattern p;Matcher n;
        p = Pattern.compile("tel=(\\d+)");
        n = p.matcher(deepLink);
        if(n.find()){
            tel = n.group(1);
        }
        p = Pattern.compile("ftid=([\\d\\w\\-]+)");
        n = p.matcher(deepLink);
        if(n.find()){
            ftid = n.group(1);
        }

        Log.d("Subscriberid", "ftid =" + ftid + " ; tel=" + tel);
        if(!ftid.isEmpty()){
            // Hands the extracted ftid together with the whole stripped link to the subscription
            // dialog helper.
            TelcelSubsDialogHelper.setCarrierData(ftid, deepLink, this, true);
        }
    }

    /**
     * Layout resource id that onCreate inflates as this activity's content view.
     */
    protected abstract int contentLayout();

    /**
     * No-op by default. Subclasses override it to inspect the launching intent.
     */
    protected void checkIncomingUriForSubscriptions() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jelly.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Jelly.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEFINE_LOCATION_REQUEST_CODE) {
            // Cleared so updateLocationIfNecesary may launch the picker again later.
            launchedLocationActivity = false;
            // The follow-up work is deferred through Jelly.handler instead of running inside the
            // result callback.
            Jelly.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only an OK result carries the camera_position extra. On cancel, the status
                    // check still runs with whatever location the keeper already holds.
                    if (resultCode == Activity.RESULT_OK) {
                        loadingFragmentToggler.loadingFragmentShow(R.string.updating_location);
                        CameraPosition position = (CameraPosition) data.getExtras().get("camera_position");
                        // Builds a Location under the provider name "custom" from the picker
                        // camera's target. Only latitude and longitude are set.
                        Location location = new Location("custom");
                        location.setLongitude(position.target.longitude);
                        location.setLatitude(position.target.latitude);
                        Jelly.locationKeeper().keepLocation(location);
                        // Marks the location as settled, so updateLocationIfNecesary stops
                        // requesting fixes in this activity.
                        hasUpdatedLocation = true;
                    }
                    // Uses the runnable stored by defineLocationAndContinueWithUserStatusCheck. It
                    // is null if that method was never called.
                    new UserStatusCheck(BaseJellyActivity.this).doUserStatusCheck(false, userStatusCheckSuccessRunnable);
                    // Queued location-permission listeners fire once the picker returns, whether
                    // it was confirmed or cancelled. Clearing the list afterwards makes each
                    // listener fire only once.
                    for (int i = 0; i < locationPermissionlistener.size(); i++) {
                        locationPermissionlistener.get(i).locationGranted();
                    }
                    locationPermissionlistener.clear();
                }
            });
        }
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                // The event value is the number of invitations sent.
                Jelly.analyticsTracker().trackEvent("appinvitation", "invite", ids.length + " sent", ids.length, null);
                int creditsAwarded = getResources().getInteger(R.integer.app_invite_reward);
                // awardCreditsIfDateDifference returns true when it grants credits, and the
                // negation turns that into alreadyAwardedToday. The string key names the stored
                // date it compares against. For example, with a reward resource of 5 and credits
                // granted, the toast reads "5 " followed by the message.
                boolean alreadyAwardedToday = !Jelly.creditsManager().awardCreditsIfDateDifference(this, "last_date_invite_receive_credits", 1, creditsAwarded, false);
                if (alreadyAwardedToday == false) {
                    // Sending succeeded
                    Toast.makeText(this, creditsAwarded + " " + getString(R.string.message_many_credits_awarded), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.invitation_no_credits_message, Toast.LENGTH_LONG).show();
                }
            } else {
                Log.d("JELLY_DEBUG", "Faliled to send invitations");
                // Sending failed or it was canceled
            }
        }
        // The sign-in result goes to the helper whatever the resultCode, and the helper decides
        // success from the result itself.
        if (requestCode == GooglePlusUtil.GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GooglePlusUtil.handleSignInResult(result, this);
        }
        // Result of a credential save resolution, which is only logged or toasted.
        if (requestCode == RC_SAVE) {
            if (resultCode == RESULT_OK) {
                Log.d("BASE ACTIVITY", "SAVE: OK");
                Toast.makeText(this, "Credentials saved", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("BASE ACTIVITY", "SAVE: Canceled by user");
            }
        }
        if (requestCode == RC_READ) {
            if (resultCode == RESULT_OK) {
                // The user picked a credential from the resolution dialog. It follows the same
                // path as a silent read in requestCredentials.
                Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                onCredentialRetrieved(cred);
            } else {
                Log.e("BASE ACTIVITY", "Credential Read: NOT OK");
                Toast.makeText(this, "Credential Read Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, then asks the global back manager. Only when both
        // decline does the default handling run, so the order decides which layer consumes the
        // press.
        if (!panelFragmentSwitcher.hideCurrentPanelFragment() && !OnBackPressedManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-set here because onStop clears it and onCreate does not run again on a restart.
        isRunning = true;
        // Analytics session paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
        // Optional sign-in mode lets the client connect without a signed-in account. A successful
        // connection then calls onConnected.
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    @Override
    protected void onStop() {
        // Mirrors onStart. The pending credential flag survives the disconnect and is served after
        // the next connection.
        googleApiClient.disconnect();
        isRunning = false;
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Core resume hooks receive this activity, unlike onDestroy, which passes nothing.
        Jelly.onResume(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Jelly.onPostResume(this);
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Hidden before super saves state, while fragment changes are still allowed, so a
        // recreated activity does not come back showing the loading indicator.
        loadingFragmentToggler.loadingFragmentHide();
        super.onSaveInstanceState(outState);
        // Undo state shares the activity bundle and is read back in onRestoreInstanceState.
        undoManager.onSaveInstanceState(outState);
        Jelly.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        undoManager.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public ContentFragmentSwitcher getContentFragmentSwitcher() {
        return contentFragmentSwitcher;
    }

    @Override
    public LoadingFragmentToggler getLoadingFragmentToggler() {
        return loadingFragmentToggler;
    }

    @Override
    public UndoManager getUndoManager() {
        return undoManager;
    }

    @Override
    public PanelFragmentSwitcher getPanelFragmentSwitcher() {
        return panelFragmentSwitcher;
    }

    /**
     * Empty by default. Subclasses override it to react when a panel closes.
     */
    @Override
    public void didHidePanel(PanelFragment panelFragment) {
    }

    /**
     * Returns this activity to interface consumers that only hold the interface type.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected Class<? extends WiireService> getServiceClass() {
        // Tells the base activity which service classes to bind and start for this app.
        return JellyWiireService.class;
    }

    @Override
    protected Class<? extends UploadService> getUploadServiceClass() {
        return JellyUploadService.class;
    }

    @Override
    public AwardPresenter getAwardPresenter() {
        return awardPresenter;
    }

    @Override
    public TelcelSubsPresenter getSubsPresenter() {
        return telcelSubsPresenter;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Records the connection, then serves any credential read requested before connecting.
        gapiConnected = true;
        requestCredentials();
    }

    @Override
    public void getStoredCredentials() {
        // Either issues the read now or, if the client is not yet connected, leaves the flag for
        // onConnected. For example, a call made before onStart's connect completes is served when
        // onConnected runs.
        requestStoredCredentials = true;

        if (gapiConnected) {
            requestCredentials();
        }
    }

    @Override
    public void setRequestAudioPermission(final LocationProviderWithSingleUpdate.OnPermisionGranted permisionListener) {

    }

    /**
     * Does nothing unless a read is pending. A success goes to onCredentialRetrieved; any other
     * status goes to resolveResult, which may open the account picker under RC_READ.
     */
    protected void requestCredentials() {
        if (requestStoredCredentials) {
            Auth.CredentialsApi.request(googleApiClient, GooglePlusUtil.getCredentialRequest())
                    .setResultCallback(
                            new ResultCallback<CredentialRequestResult>() {
                                @Override
                                public void onResult(CredentialRequestResult credentialRequestResult) {
                                    if (credentialRequestResult.getStatus().isSuccess()) {
                                        // A credential was read without any user interaction
                                        onCredentialRetrieved(credentialRequestResult.getCredential());
                                    } else {
                                        resolveResult(credentialRequestResult.getStatus());
                                    }
                                }
                            }
                    );
            // Cleared right after issuing, not in the callback, so another onConnected during the
            // request does not send a second read.
            requestStoredCredentials = false;
        }
    }

    /**
     * Routes a credential by account type. A null account type marks an email and password
     * credential, which goes to the email login task. A Google account rebuilds the client for
     * that account id and signs in silently. A Facebook account opens a session through a new
     * login button. Any other type is ignored.
     */
    private void onCredentialRetrieved(Credential credential) {
        String accountType = credential.getAccountType();
        if (accountType == null) {
            // Sign the user in with information from the Credential.
            UserStatusCheck.getEmailLoginTask(credential.getId(), credential.getPassword(),
                    this, null, false);
        } else if (accountType.equals(IdentityProviders.GOOGLE)) {
            // The old client is disconnected and replaced by one tied to the credential's account
            // id. onStop later disconnects this new client.
            googleApiClient.disconnect();
            googleApiClient = GooglePlusUtil.newClient(credential.getId(), this, this, this);
            // Try to authenticate without user interaction.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }
            if (opr.isDone()) {
                // The GoogleSignInResult is available instantly.
                GoogleSignInResult result = opr.get();
                GooglePlusUtil.handleSignInResult(result, this);
            } else {
                // Otherwise handle the sign-in result once it arrives.
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult result) {
                        GooglePlusUtil.handleSignInResult(result, BaseJellyActivity.this);
                    }
                });
            }
        } else if (accountType.equals(IdentityProviders.FACEBOOK)) {
            FacebookUtil.openSession(this, new FacebookLoginButton(this));
        }
    }

    private void resolveResult(Status status) {
        // RESOLUTION_REQUIRED means several credentials or a choice is needed. The picker's answer
        // returns to onActivityResult as RC_READ.
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            // Prompt the user to choose a saved credential.
            try {
                status.startResolutionForResult(this, RC_READ);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Base Jelly Activity", "STATUS: Failed to send resolution.", e);
            }
        } else {
            // The user must create an account or sign in manually.
            Log.e("Base Jelly Activity", "STATUS: Unsuccessful credential request.");
        }
    }

    /**
     * Permission request codes matched in onRequestPermissionsResult. The fine-location code also
     * serves as the request code for the app settings screen.
     */
    public static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 147;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 45;
    public static final int MY_PERMISSIONS_REQUEST_AUDIO = 46;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 47;
    public static final int MY_PERMISSIONS_REQUEST_WSTORAGE = 48;

    /**
     * Set by onLocationChanged and by an OK picker result. It is read by updateLocationIfNecesary.
     */
    private boolean hasUpdatedLocation = false;
    /**
     * Continuation stored by defineLocationAndContinueWithUserStatusCheck and run by the
     * picker-result handler in onActivityResult.
     */
    private Runnable userStatusCheckSuccessRunnable;
    public static final int DEFINE_LOCATION_REQUEST_CODE = 45672;
    /**
     * Keeps updateLocationIfNecesary from stacking a second picker while one is open. It is reset
     * when the picker's result arrives.
     */
    private boolean launchedLocationActivity = false;
    public static final int REQUEST_INVITE = 56672;

    /**
     * One waiting queue per permission group. Only the listener that makes a queue non-empty
     * triggers the system request; later ones just wait. For example, two callers before the
     * result arrive produce one system dialog, and both fire on grant.
     */
    private ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> locationPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
    private ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> cameraPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
    private ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> readStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
    private ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> writeStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

    /**
     * Acts only after onConnected. Without location permission, it queues a listener that retries
     * the update once permission is granted.
     */
    protected void googleApiConnected() {
        if (gapiConnected == false) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            setRequestLocationPermission(new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                @Override
                public void locationGranted() {
                    updateLocationIfNecesary();
                }
            });
        } else {
            updateLocationIfNecesary();
        }
    }

    /**
     * Set on a location grant. It lets defineLocationAndContinueWithUserStatusCheck skip the
     * permission flow in this instance.
     */
    private Boolean hasGrantedLocation = false;

    /**
     * Opens this app's system settings page and uses the location request code for the result.
     */
    private void showPermissionSettings() {
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(myAppSettings, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
    }

    private void updateLocationIfNecesary() {

        // Once a fix arrives (onLocationChanged or the picker), hasUpdatedLocation stays true and
        // no further location work is done in this activity. Nothing happens either while the
        // client is disconnected or location permission is missing.
        if (!hasUpdatedLocation && googleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // One request that is delivered to this activity's onLocationChanged.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);   // balanced power accuracy
            locationRequest.setNumUpdates(1);                    // one time
            locationRequest.setExpirationDuration(10000);        // 10 seconds, in milliseconds
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            // The cached fix is stored at once without setting hasUpdatedLocation, so later calls
            // still request a fresh fix until onLocationChanged or the picker sets the flag.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Jelly.locationKeeper().keepLocation(lastLocation);
            } else {
                // With no cached fix, opens the map picker centred on the search options' location
                // at zoom level 11. Its result returns as DEFINE_LOCATION_REQUEST_CODE.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && !launchedLocationActivity) {
                    Intent intent = new Intent(BaseJellyActivity.this, LocationShareActivity.class);
                    intent.putExtra("titleId", R.string.select_location);
                    intent.putExtra("shareIconId", R.drawable.check_w);
                    intent.putExtra("lat", Jelly.searchOptions().getLocation().getLat());
                    intent.putExtra("lon", Jelly.searchOptions().getLocation().getLon());
                    intent.putExtra("zoomLevel", 11);
                    startActivityForResult(intent, DEFINE_LOCATION_REQUEST_CODE);
                    launchedLocationActivity = true;
                }
            }
        }
    }

    @Override
    public void setRequestLocationPermission(final LocationProviderWithSingleUpdate.OnPermisionGranted permisionListener) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            locationPermissionlistener.add(permisionListener);
            // Size 1 means this is the first waiter, so the system request goes out once per
            // burst.
            if (locationPermissionlistener.size() == 1) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            }
        } else {
            //granted all permisions
            permisionListener.locationGranted();
        }
    }

    @Override
    public void setRequestCameraPermission(final LocationProviderWithSingleUpdate.OnPermisionGranted permisionListener) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionlistener.add(permisionListener);
            if (cameraPermissionlistener.size() == 1) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            //granted all permisions
            permisionListener.locationGranted();
        }
    }

    @Override
    public void setRequestReadStoragePermission(final LocationProviderWithSingleUpdate.OnPermisionGranted permisionListener) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            readStoragePermissionlistener.add(permisionListener);
            if (readStoragePermissionlistener.size() == 1) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        } else {
            //granted all permisions
            permisionListener.locationGranted();
        }
    }

    @Override
    public void setRequestWriteStoragePermission(final LocationProviderWithSingleUpdate.OnPermisionGranted permisionListener) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            writeStoragePermissionlistener.add(permisionListener);
            if (writeStoragePermissionlistener.size() == 1) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WSTORAGE);
            }
        } else {
            //granted all permisions
            permisionListener.locationGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Recorded before the listeners run, so a listener calling
                    // defineLocationAndContinueWithUserStatusCheck already takes the granted path.
                    hasGrantedLocation = true;
                    for (int i = 0; i < locationPermissionlistener.size(); i++) {
                        locationPermissionlistener.get(i).locationGranted();
                    }
                    locationPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    // When a rationale should be shown, OK re-requests the permission. Queued
                    // location listeners are set aside, requeued on OK and fire if that request
                    // is granted.
                    final ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> pendingLocation = locationPermissionlistener;
                    locationPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.search_location,
                            getResources().getString(R.string.permision_location_explanation),
                            getResources().getString(R.string.permision_location_title),
                            getResources().getString(R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    locationPermissionlistener.addAll(pendingLocation);
                                    ActivityCompat.requestPermissions(BaseJellyActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                                }
                            });

                } else {

                    // Denied with no rationale. The first button opens app settings, the second
                    // opens the map picker for a manual location, and cancelling drops the queued
                    // listeners. Until then, the queue stays filled.
                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.search_location,
                            getResources().getString(R.string.permision_location_explanation),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The click may arrive after the activity is gone, so the
                                    // settings intent is skipped in that case.
                                    if(getActivity() == null){return;}
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            },new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The picker's result goes through the
                                    // DEFINE_LOCATION_REQUEST_CODE branch of onActivityResult,
                                    // which fires and clears the still-queued location listeners.
                                    Intent intent = new Intent(BaseJellyActivity.this, LocationShareActivity.class);
                                    intent.putExtra("titleId", R.string.select_location);
                                    intent.putExtra("shareIconId", R.drawable.ok_check);
                                    intent.putExtra("lat", Jelly.searchOptions().getLocation().getLat());
                                    intent.putExtra("lon", Jelly.searchOptions().getLocation().getLon());
                                    intent.putExtra("zoomLevel", 11);
                                    startActivityForResult(intent, DEFINE_LOCATION_REQUEST_CODE);
                                }
                            },new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    locationPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
                                }
                            });
                    break;
                }
                return;
            }

            // Mirrors the location case, except that both denial dialogs offer only one action and
            // no map fallback.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    for (int i = 0; i < cameraPermissionlistener.size(); i++) {
                        cameraPermissionlistener.get(i).locationGranted();
                    }
                    cameraPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
                    // The queue is captured before being replaced below. The OK click can only
                    // arrive after this method returns, so it appends to the new empty list and
                    // re-requests.
                    final ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> pendingCamera = cameraPermissionlistener;

                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.chat_addon_video_chat,
                            getResources().getString(R.string.permision_camera_explanation),
                            getResources().getString(R.string.permision_camera_title),
                            getResources().getString(R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cameraPermissionlistener.addAll(pendingCamera);
                                    ActivityCompat.requestPermissions(BaseJellyActivity.this,
                                            new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                                            MY_PERMISSIONS_REQUEST_CAMERA);
                                }
                            });
                    cameraPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

                } else {

                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.chat_addon_video_chat,
                            getResources().getString(R.string.permision_camera_explanation),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(getActivity() == null){return;}
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    // Denied with no rationale, so the queued camera callbacks are discarded
                    // without firing. A later request starts a fresh queue and a new system
                    // request.
                    cameraPermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
                }
                return;
            }
            // Same three-way structure as the camera case, applied to the storage queue. Each
            // denial path empties the queue.
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    for (int i = 0; i < readStoragePermissionlistener.size(); i++) {
                        readStoragePermissionlistener.get(i).locationGranted();
                    }
                    readStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Captured before the replacement below and re-queued only if OK is pressed.
                    final ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> pendingReadStorage = readStoragePermissionlistener;

                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.chat_addon_video_chat,
                            getResources().getString(R.string.permision_camera_explanation),
                            getResources().getString(R.string.permision_camera_title),
                            getResources().getString(R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    readStoragePermissionlistener.addAll(pendingReadStorage);
                                    ActivityCompat.requestPermissions(BaseJellyActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            MY_PERMISSIONS_REQUEST_STORAGE);
                                }
                            });
                    readStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

                } else {

                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.chat_addon_video_chat,
                            getResources().getString(R.string.permision_camera_explanation),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(getActivity() == null){return;}
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    readStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
                }
                return;
            }
            // Write-storage result, handled exactly like the storage case but with its own queue.
            case MY_PERMISSIONS_REQUEST_WSTORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    for (int i = 0; i < writeStoragePermissionlistener.size(); i++) {
                        writeStoragePermissionlistener.get(i).locationGranted();
                    }
                    writeStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Captured before the replacement below and re-queued only if OK is pressed.
                    final ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted> pendingWriteStorage = writeStoragePermissionlistener;

                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.chat_addon_video_chat,
                            getResources().getString(R.string.permision_camera_explanation),
                            getResources().getString(R.string.permision_camera_title),
                            getResources().getString(R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    writeStoragePermissionlistener.addAll(pendingWriteStorage);
                                    ActivityCompat.requestPermissions(BaseJellyActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            MY_PERMISSIONS_REQUEST_WSTORAGE);
                                }
                            });
                    writeStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();

                } else {

                    OptionsDialogUtil.showPermissionDialog(BaseJellyActivity.this,
                            getActivity().getLayoutInflater().inflate(R.layout.dialog_permision,null),
                            R.drawable.chat_addon_video_chat,
                            getResources().getString(R.string.permision_camera_explanation),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.settings),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(getActivity() == null){return;}
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    writeStoragePermissionlistener = new ArrayList<LocationProviderWithSingleUpdate.OnPermisionGranted>();
                }
                return;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure is only logged when a message exists, and no resolution is attempted.
        if(connectionResult != null && connectionResult.getErrorMessage() != null){
            Log.d("GOOLE API connect error", connectionResult.getErrorMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Delivers the one-shot fused update. Setting the flag stops further location requests in
        // this activity.
        Jelly.locationKeeper().keepLocation(location);
        hasUpdatedLocation = true;
    }

    @Override
    public void defineLocationAndContinueWithUserStatusCheck(final Runnable userStatusCheckSuccessRunnable) {
        this.userStatusCheckSuccessRunnable = userStatusCheckSuccessRunnable;
        // Once granted in this activity instance, the permission flow is skipped: the location
        // update is attempted, and the check goes on at once if it found a location, else from
        // the map picker's result.
        if (hasGrantedLocation) {
            updateLocationIfNecesary();
            // With a location already known, the check continues at once. Otherwise it waits for
            // the picker result that updateLocationIfNecesary may have launched.
            if (Jelly.locationKeeper().hasLocation()) {
                new UserStatusCheck(this).doUserStatusCheck(false, userStatusCheckSuccessRunnable);
            }
        } else {
            setRequestLocationPermission(new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                @Override
                public void locationGranted() {
                    updateLocationIfNecesary();
                    // Set after the update attempt, so later calls take the granted branch.
                    hasGrantedLocation = true;
                    // Reads the field rather than the parameter, so a newer continuation stored by
                    // a later call is the one that runs.
                    new UserStatusCheck(BaseJellyActivity.this).doUserStatusCheck(false, BaseJellyActivity.this.userStatusCheckSuccessRunnable);
                }
            });
        }
    }
}
