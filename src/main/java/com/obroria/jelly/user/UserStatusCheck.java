/*
 * Decides which screen a user should see at startup or after login, and brings the server-side
 * profile up to date before handing control to a success callback. doUserStatusCheck can first
 * reload the user from the server. It then walks a fixed order of gates: no session, no user,
 * missing photo, verification, gender, the profile wizard steps, and finally a chain of update
 * checks. Each update check that starts asynchronous work returns true, and when that work
 * finishes it calls doUserStatusCheck(false, ...) again, so the success runnable runs only on a
 * pass where every check returns false. Static fields carry wizard progress across instances, and
 * the static login helpers run a login task, store the user and start a fresh check.
 */
package com.obroria.jelly.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.content.ContentSwitcherActivity;
import com.obroria.jelly.loading.LoadingTogglerActivity;
import com.obroria.jelly.photos.add.ChoosePhotoSourceFragment;
import com.obroria.jelly.profile.edit.wizard.WizardBioCurrInterFragment;
import com.obroria.jelly.profile.edit.wizard.WizardBirthdateFragment;
import com.obroria.jelly.profile.edit.wizard.WizardEduReliLangFragment;
import com.obroria.jelly.profile.edit.wizard.WizardGenderFragment;
import com.obroria.jelly.profile.edit.wizard.WizardHeightBodyEthnFragment;
import com.obroria.jelly.profile.edit.wizard.WizardInterestedInFragment;
import com.obroria.jelly.profile.edit.wizard.WizardLookingForFragment;
import com.obroria.jelly.profile.edit.wizard.WizardYesNoFragment;
import com.obroria.jelly.profile.view.AccountEmailVerificationHelper;
import com.obroria.jelly.purchase.FirstScreenPurchaseFragment;
import com.obroria.jelly.purchase.WebViewPurchaseFragment;
import com.obroria.jelly.request.DowntimeData;
import com.obroria.jelly.request.DowntimeException;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.user.facebook.FacebookFriendsFetcher;
import com.obroria.jelly.user.facebook.FacebookFriendsHolder;
import com.obroria.jelly.user.facebook.FacebookLoginMethod;
import com.obroria.jelly.user.facebook.FacebookUtil;
import com.obroria.jelly.user.ghost.GhostStatus;
import com.obroria.jelly.user.google.GoogleLoginMethod;
import com.obroria.jelly.user.login.UserFetcherTask;
import com.obroria.jelly.user.login.UserLoginListener;
import com.obroria.jelly.user.login.UserLoginTask;
import com.obroria.jelly.user.login.methods.EmailPassLoginMethod;
import com.obroria.jelly.user.verification.VerifyAccountFragment;
import com.obroria.jelly.util.AgeUtil;
import com.obroria.jelly.util.ConnectionErrorUtil;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;
import com.obroria.jelly.util.location.LocationMathHelper;
import com.obroria.jelly.util.location.LocationProviderWithSingleUpdate;
import com.obroria.jelly.welcome.WelcomeFragment;
import com.obroria.wiire.core.util.AsyncTaskResult;

import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Each instance is bound to one activity, whose implemented interfaces (loading toggler, content
 * switcher, login listener, location and Facebook holders) decide which branches can act; the
 * wizard state is static and shared by every instance.
 */
public class UserStatusCheck {
    /**
     * Static counter bumped each time a wizard screen is shown; each wizard branch also fires when
     * the counter equals that step's number (1 to 7), and a value of 0 routes a user who has a
     * gender to the gender screen instead.
     */
    private static int wizardTester = 100;
    private Activity activity;
    /**
     * Distance limits in whole kilometres for pushing a new location; see the worked cases at the
     * distance test below.
     */
    private static final int MAX_DIST_FOR_DAILY_LOCATION_UPDATE = 20;
    private static final int MIN_DIST_FOR_DAILY_LOCATION_UPDATE = 4;
    /**
     * Set whenever a wizard screen is shown; while set, the bio screen is offered after the other
     * steps and wizardNeedsUpdate saves the profile, clearing it again.
     */
    private static boolean didEnterWizard;

    public UserStatusCheck(Activity activity) {
        this.activity = activity;
    }

    /**
     * With loginWithServer true this reloads the user and then calls itself with false; with false
     * it picks exactly one screen or update action per pass, and asynchronous actions re-enter
     * here when done, so successRunnable runs only once the whole chain passes.
     */
    public void doUserStatusCheck(final boolean loginWithServer, final Runnable successRunnable) {
        Jelly.v("[UserStatusCheck] Attempting User Status Check with loginWithServer " + loginWithServer);
        if (User.getCurrentUser() != null){
            Jelly.onLogin(activity);
        }

        // A closed session has no profile ID to fetch, so the server reload is skipped and the
        // local pass runs directly.
        if (loginWithServer) {
            if (!Jelly.session().isOpen()) {
                doUserStatusCheck(false, successRunnable);
            } else {
                Jelly.v("[UserStatusCheck] Showing loading fragment while login responds.");
                if (activity instanceof LoadingTogglerActivity){
                    ((LoadingTogglerActivity) activity).getLoadingFragmentToggler().loadingFragmentShow(R.string.logging_in_loading_message);
                }

                // The listener runs on both success and failure, so the loading fragment shown
                // above is always followed by a local pass.
                new UserFetcherTask(activity, Jelly.session().getProfileID(), new AsyncTaskResult.Listener<User>() {
                    @Override
                    public void asyncTaskDone(AsyncTaskResult<User> result) {
                        Jelly.v("[UserStatusCheck] Received user, restarting process without logging with server.");
                        // If getResult throws, the stored current user is left unchanged; with no
                        // cached user the following pass lands in the connection error branch with
                        // a Login retry.
                        try {
                            User user = result.getResult();
                            User.setCurrentUser(user, activity);
                            GhostStatus.getInstance().setGhost(user.isGhost());
                            Jelly.nonPremiumDirectMessageManager().setUserId(Jelly.session().getProfileID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        doUserStatusCheck(false, successRunnable);
                    }
                }).execute();
            }
        } else if (activity instanceof ContentSwitcherActivity) {
            User user = User.getCurrentUser();

            Jelly.v("[UserStatusCheck] opening a fragment based on user " + user);

            final ContentFragmentSwitcher contentFragmentSwitcher = ((ContentSwitcherActivity) activity).getContentFragmentSwitcher();

            // Without a session the back stack is cleared so back navigation cannot return to
            // signed-in screens.
            if (!Jelly.session().isOpen()) {
                contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                long daysUnlock = Jelly.remoteConfig().getLong("days_unlock");

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - (int) daysUnlock);

                try {
                    long time = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
                } catch (PackageManager.NameNotFoundException e) {
                    Calendar.getInstance().getTimeInMillis();
                }

                // The purchase web view is shown to visitors without a subscription; everyone else
                // gets the welcome screen.
                if ("purchase".equals("purchase") && !FirstScreenPurchaseFragment.hasSubscription(activity)) {
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WebViewPurchaseFragment(), false, "glance-pager-menu");
                } else {
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WelcomeFragment(), false, "glance-pager-menu");
                }
            } else if (user == null) {
                // Session open but no user object means the fetch failed; the error screen retries
                // login, and the top bar buttons are hidden through the fragment's arguments,
                // which must already exist.
                final ConnectionErrorFragment fragment = (ConnectionErrorFragment) ConnectionErrorUtil.showFragment(contentFragmentSwitcher, ConnectionErrorFragment.RetryAction.Login);
                fragment.getArguments().putBoolean("hide_topbar_buttons", true);
            } else if (!user.getHasProfilePicture()) {
                // A profile picture is required before any other step; pending fragment actions
                // are executed at once so the photo screen is in place immediately.
                contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new ChoosePhotoSourceFragment(), false, "glance-pager-menu");
                contentFragmentSwitcher.excecutePendingActions();
            } else if (!user.isCertified() && !user.isCertificationPending() && allowShowAccountVerificationFragment) {
                allowShowAccountVerificationFragment = false;
                contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new VerifyAccountFragment(), false, "glance-pager-menu");
            } else if (!user.getGender().isEmpty() && wizardTester != 0) {
                // A missing birth date or an age below the min_age resource reopens the birth date
                // screen; for example, if that resource were 18, a user aged 17 is sent back here
                // on every pass.
                if (user.getBirthDate() == null || (AgeUtil.getAge(user.getBirthDate()) < activity.getResources().getInteger(R.integer.min_age)) || wizardTester
                    == 1) {
                    wizardTester++;
                    didEnterWizard = true;
                    contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardBirthdateFragment(), false, "glance-pager-menu");
                } else if (user.getInterestedIn().size() == 0 || wizardTester == 2) {
                    wizardTester++;
                    didEnterWizard = true;
                    contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardInterestedInFragment(), false, "glance-pager-menu");
                }
                else if (user.getLookingFor().isEmpty() || wizardTester == 3) {
                    wizardTester++;
                    didEnterWizard = true;
                    contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardLookingForFragment(), false, "glance-pager-menu");
                }
                else if ((user.isMissingYesNo() && user.getWizardStep() <= 5) || wizardTester == 4) {
                    wizardTester++;
                    didEnterWizard = true;
                    contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardYesNoFragment(), false, "glance-pager-menu");
                }
                else if ((user.getHeight() == 0 || user.getBodyType().isEmpty() || user.getEthnicity().isEmpty()) && user.getWizardStep() <= 6 || wizardTester == 5) {
                    wizardTester++;
                    didEnterWizard = true;
                    contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardHeightBodyEthnFragment(), false, "glance-pager-menu");
                } else if ((user.getEducation().isEmpty() || user.getReligion().isEmpty() || user.getLanguages().size() == 0) && user.getWizardStep() <= 7 ||
                    wizardTester == 6) {
                    wizardTester++;
                    didEnterWizard = true;
                    contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardEduReliLangFragment(), false, "glance-pager-menu");
                } else if ((didEnterWizard && user.getWizardStep() <= 8) || wizardTester == 7) {
                    wizardTester++;
                    didEnterWizard = false;
                    contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                    contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardBioCurrInterFragment(), false, "glance-pager-menu");
                } else if (!wizardNeedsUpdate(successRunnable)
                    && !userRegistrationIDNeedsUpdate(successRunnable) // user has registered with a particular ID
                    && !userFacebookSessionNeedsUpdate(successRunnable)
                    && !userSubscriptionStatusNeedsUpdate(successRunnable)
                    && !userLocationNeedsUpdate(successRunnable)) {

                    Jelly.v("[UserStatusCheck] success");
                    // Callers may pass null, in which case a successful pass simply ends here.
                    if (successRunnable != null) {
                        successRunnable.run();
                    }
                }
            } else {
                // Reached when gender is empty, or when the counter is 0: email verification is
                // reset and the wizard starts from the gender screen.
                AccountEmailVerificationHelper.resetVerifyEmail(user,activity);
                wizardTester++;
                didEnterWizard = true;
                contentFragmentSwitcher.contentFragmentSwitcherClearBackStack();
                contentFragmentSwitcher.contentFragmentSwitcherShowFragment(new WizardGenderFragment(), false, "glance-pager-menu");

            }
            // Runs after whichever branch was taken, including after the success runnable, and
            // overwrites the premium flag with the locally stored purchase value, defaulting to
            // false when none was saved.
            if ("purchase".equals("purchase")) {
                if (user != null) {
                    SharedPreferences prefs = activity.getSharedPreferences("purchase", Activity.MODE_PRIVATE);
                    user.setIsPremium(prefs.getBoolean("premium", false));
                }
            }
        }
    }

    /**
     * On success this overload notifies the activity through userLoggedIn when it implements
     * UserLoginListener, and does nothing otherwise.
     */
    public void doUserStatusCheck(final boolean loginWithServer) {
        doUserStatusCheck(loginWithServer, new Runnable() {
            @Override
            public void run() {
                if (activity instanceof UserLoginListener){
                    ((UserLoginListener) activity).userLoggedIn();
                }
            }
        });
    }

    /**
     * Copies the store's subscription state onto the user when the two differ; it always returns
     * false, so it never holds up the chain. It is called only on the branch where the current
     * user is non-null.
     */
    private boolean userSubscriptionStatusNeedsUpdate(Runnable runnable) {

        Jelly.v("[UserStatusCheck] checking if subscription status needs update");
        User user = User.getCurrentUser();
        boolean updateStatus = false;
        boolean isPremium = Jelly.storeManager().isSubscribed();
        Jelly.v("[UserStatusCheck] user is premium " + user.isPremium() + " store item reports subscription " + isPremium);

        if (user.isPremium() != isPremium){
            Jelly.v("[UserStatusCheck] updating premium");
            user.setIsPremium(isPremium);
        }

        return updateStatus;
    }

    /**
     * After a wizard session, the profile is saved and the check rerun from the task's callback
     * whether or not the save reported an error; clearing didEnterWizard first stops the rerun
     * from saving again.
     */
    private boolean wizardNeedsUpdate(final Runnable successRunnable) {
        Jelly.v("[UserStatusCheck] checking if wizard was left on hold " + didEnterWizard + " " +
            User.getCurrentUser());
        if (didEnterWizard && User.getCurrentUser() != null) {
            didEnterWizard = false;
            // save the data entered in the wizard, then run the check again
            new UserProfileUpdateTask(activity, User.getCurrentUser(), new UserProfileUpdateTask.Listener() {
                @Override
                public void userProfileUpdateTaskFinished(Exception error) {
                    doUserStatusCheck(false, successRunnable);
                }
            }).execute();
            return true;
        }

        return false;
    }

    /**
     * Makes sure the server knows this device's push registration ID; a null or empty ID, or one
     * the user already lists, lets the chain continue.
     */
    private boolean userRegistrationIDNeedsUpdate(final Runnable successRunnable) {
        final String registrationId = Jelly.gcmRegistrer().getRegistrationID();

        Jelly.v("[UserStatusCheck] checking if user has current registration ID >" + registrationId + "<");

        final User user = User.getCurrentUser();

        if (registrationId != null && !registrationId.isEmpty()) {
            if (!user.getRegistrationIds().contains(registrationId)) {
                AsyncTask<Void, Void, Void> updateRegIdTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            final JSONObject profileProps = new JSONObject();
                            profileProps.put("androidRegId", registrationId);
                            // The request runs on the background thread, and any failure is only
                            // printed.
                            HttpResponse resp = new RequestSender().put("profileProps", profileProps);
                            Jelly.v("[UserStatusCheck] done updating registration Id, status " + resp.getStatusLine().getStatusCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The ID is added to the local list even when the request failed, so the
                        // rerun's contains check passes and the chain moves on instead of sending
                        // again.
                        user.getRegistrationIds().add(registrationId);
                        doUserStatusCheck(false, successRunnable); // check again with the updated profile
                    }
                };

                updateRegIdTask.execute();

                return true;
            }
        }

        return false;
    }

    /**
     * Applies only to users with a Facebook ID, which must be non-null here; it reopens a missing
     * Facebook session, or loads the friend list when the activity holds none.
     */
    private boolean userFacebookSessionNeedsUpdate(final Runnable successRunnable) {
        Jelly.v("[UserStatusCheck] checking if user has facebook ID and session needs update");

        if (!User.getCurrentUser().getFacebookID().isEmpty()) {
            Jelly.v("[UserStatusCheck] checking session");
            if(AccessToken.getCurrentAccessToken() == null){
                Jelly.v("[UserStatusCheck] opening session");
                // On success the friend fetch reruns the check while the new token is pushed
                // separately and not awaited; on cancel nothing happens, so no rerun occurs and
                // the success runnable is not reached on this path.
                FacebookUtil.openSession(activity, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        fetchFriends(successRunnable);
                        updateFacebookToken(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        // A failed session open is reported to the activity as a logout when it
                        // listens for login events.
                        if (activity instanceof  UserLoginListener){
                            ((UserLoginListener)activity).userLoggedOut();
                        }
                    }
                });
                return true;
            }
            else if (activity instanceof FacebookFriendsHolder && ((FacebookFriendsHolder) activity).getFacebookFriendIDs() == null) {
                fetchFriends(successRunnable);
                return true;
            }

        }

        return false;
    }

    /**
     * Sends the token in the background without waiting for it; exceptions are swallowed and
     * nothing reruns the check.
     */
    private void updateFacebookToken(final String facebookToken) {
        Jelly.v("[UserStatusCheck] updating the facebook token");

        AsyncTask<Void, Void, Void> updateRegIdTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final JSONObject profileProps = new JSONObject();
                    profileProps.put("facebookToken", facebookToken);
                    RequestSender requestSender = new RequestSender();
                    requestSender.put("profileProps", profileProps);
                } catch (Exception e) {
                }
                return null;
            }
        };

        updateRegIdTask.execute();

    }

    /**
     * Stores the friend IDs on the activity, when it can hold them, so the next pass finds a list
     * and moves past the Facebook check, then reruns the check.
     */
    private void fetchFriends(final Runnable successRunnable) {
        Jelly.v("[UserStatusCheck] session opened, now getting friends list");
        new FacebookFriendsFetcher().fetchFriends(new FacebookFriendsFetcher.Listener() {
            @Override
            public void didFetchFriends(final String[] friendIDs) {
                Jelly.v("[UserStatusCheck] fetched friends " + Arrays.toString(friendIDs));
                if (activity instanceof FacebookFriendsHolder) {
                    ((FacebookFriendsHolder) activity).setFacebookFriendIDs(friendIDs);
                }
                doUserStatusCheck(false, successRunnable);
            }
        });
    }

    /**
     * Without fine location permission, a callback is registered with the activity (if it can
     * request permission) and false is returned, so the chain completes now; a later grant runs
     * the location check, whose own upload reruns the status check, and the callback ignores its
     * return value.
     */
    private boolean userLocationNeedsUpdate(final Runnable successRunnable) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if(activity instanceof LocationProviderWithSingleUpdate.PermissionRequestActivity){
                ((LocationProviderWithSingleUpdate.PermissionRequestActivity)activity).setRequestLocationPermission(new LocationProviderWithSingleUpdate.OnPermisionGranted() {
                    @Override
                    public void locationGranted() {
                        userLocationNeedsUpdateGranted(successRunnable);
                    }
                });
            }
        }
        else{
            return userLocationNeedsUpdateGranted(successRunnable);
        }

        return false;

    }

    /**
     * Pushes the device location to the profile when it has moved far enough, or hands over to the
     * activity when no location is known yet.
     */
    private boolean userLocationNeedsUpdateGranted(final Runnable successRunnable) {

        if (Jelly.locationKeeper().hasLocation()) {
            final Location location = Jelly.locationKeeper().getLocation();
            User user = User.getCurrentUser();
            // With no current user the comparison point stays at latitude and longitude 0, the
            // default of a new Location.
            Location lastUserLocation = new Location("user");
            if (user != null) {
                lastUserLocation.setLatitude(user.getLocationLat());
                lastUserLocation.setLongitude(user.getLocationLon());
            }
            int distKM = LocationMathHelper.getDistanceInKm(lastUserLocation, location);
            // With no stored time the default 0 makes the elapsed time run from the epoch, so the
            // day count is non-zero and the first check treats the last update as long ago.
            long timeSinceLastLocationUpdate = System.currentTimeMillis() - getPreferences().getLong(LastLocationUpdateTime, 0);
            // Integer division truncates: 30 hours (108,000,000 ms) gives 1 day, while 23 hours
            // gives 0.
            long daysSinceLastLocationUpdate = timeSinceLastLocationUpdate / 1000 / 60 / 60 / 24;

            Jelly.v("[UserStatusCheck] checking users location jelly: " + location + " user: " + lastUserLocation.getLatitude() + " " + lastUserLocation.getLongitude() +
                " dist: " + distKM + " time since last update: " + timeSinceLastLocationUpdate + " days: " + daysSinceLastLocationUpdate);

            // Cases: 25 km moved updates regardless of time; 10 km with 1 or more days since the
            // last update updates; 10 km on the same day does not; 4 km or less never does.
            if (distKM > MAX_DIST_FOR_DAILY_LOCATION_UPDATE ||
                distKM > MIN_DIST_FOR_DAILY_LOCATION_UPDATE && daysSinceLastLocationUpdate != 0) {
                // The user captured at decision time is used after the upload, falling back to
                // whoever is current then if it was null.
                final User _user = user;
                AsyncTask<Void, Void, Void> updateLocationTask = new AsyncTask<Void, Void, Void>() {

                    // Filled on the background thread and read in onPostExecute on the UI thread;
                    // it stays null if the request or parsing fails.
                    String locationName;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            final JSONObject locationJSON = new JSONObject();
                            locationJSON.put("lon", location.getLongitude());
                            locationJSON.put("lat", location.getLatitude());

                            final JSONObject profileProps = new JSONObject();
                            profileProps.put("location", locationJSON);
                            HttpResponse resp = new RequestSender().put("profileProps", profileProps);

                            Jelly.v("[UserStatusCheck] done updating location, status " + resp.getStatusLine().getStatusCode());
                            String bodyText = EntityUtils.toString(resp.getEntity());
                            Jelly.v("[UserStatusCheck] done updating location, response " + bodyText);


                            JSONObject respO = new JSONObject(bodyText);

                            // getString throws when the response lacks locationName, which the
                            // catch turns into a null name.
                            locationName =  respO.getString("locationName");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        User user = _user;
                        if (user == null) {
                            user = User.getCurrentUser();
                        }
                        if (user != null) {
                            // The local coordinates are updated even if the upload failed, but the
                            // timestamp is stored only when the server returned a location name.
                            user.setLocationLat((float) location.getLatitude());
                            user.setLocationLon((float) location.getLongitude());
                            if(locationName!=null) {
                                user.setLocationName(locationName);
                                getPreferences().edit().putLong(LastLocationUpdateTime, System.currentTimeMillis()).apply();
                            }
                        }
                        doUserStatusCheck(false, successRunnable); // check again with the updated profile
                    }

                };

                updateLocationTask.execute();
                return true;

            }

        } else if (activity instanceof DefineLocationActivity) {
            ((DefineLocationActivity)activity).defineLocationAndContinueWithUserStatusCheck(successRunnable);
            // Returning true ends this pass; the activity was handed the success runnable and is
            // left to define a location and continue the check.
            return true;
        }

        return false;
    }

    /**
     * Private preferences used here only for the last location upload time.
     */
    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences("user_status_check", Context.MODE_PRIVATE);
    }

    /**
     * Implemented by activities that can obtain a location when none is known and then resume the
     * status check with the given runnable.
     */
    static public interface DefineLocationActivity {
        public void getStoredCredentials();
        public void defineLocationAndContinueWithUserStatusCheck(Runnable runnable);
    }

    /**
     * Lets the login helpers report a server downtime response separately from any other failure.
     */
    static public interface ConnectionErrorListener {
        void onConnectionError(Exception e);
        void onDowntime(DowntimeData data);
    }

    /**
     * Gates the verification screen for all instances; it is cleared when that screen is shown.
     */
    static private boolean allowShowAccountVerificationFragment = false;

    /**
     * Logs in with email and password, passing the current push registration ID; downtime and
     * other errors go to the optional listener, and a returned user becomes current before a fresh
     * status check starts.
     */
    static public void getEmailLoginTask(String emailText, String passwordText, final Activity activity, final ConnectionErrorListener errorListener, Boolean dialogEnabled) {
        EmailPassLoginMethod loginMethod = new EmailPassLoginMethod(emailText, passwordText);
        new UserLoginTask(activity, loginMethod, Jelly.gcmRegistrer().getRegistrationID(), new AsyncTaskResult.Listener<User>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<User> result) {
                User user = null;
                try {
                    user = result.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(e instanceof DowntimeException){
                        DowntimeData.setLastDowntimeCounter(activity, false);     // a downtime event occurred (ie. we got a response from the server that it is in downtime mode);
                        final DowntimeData data = ((DowntimeException) e).getDowntimeData();
                        if (errorListener != null) {
                            errorListener.onDowntime(data);
                        }
                    }
                    else if(errorListener!=null){
                        errorListener.onConnectionError(e);
                    }
                }
                // A failure while storing the user or starting the check is reported as a
                // connection error, and no analytics event is sent for it.
                if (user != null) {
                    try {
                        User.setCurrentUser(user, activity);
                        new UserStatusCheck(activity).doUserStatusCheck(false);
                        Jelly.analyticsTracker().trackEvent("signup", "login_end", null, -1L, null);
                    } catch (Exception e) {
                        if (errorListener != null) {
                            errorListener.onConnectionError(e);
                        }
                    }
                }
            }
        }, dialogEnabled).execute();
    }

    /**
     * Logs in with a Facebook token and user data; phoneNumberAlreadyValidated is unboxed, so it
     * must not be null. Results are handled as in the email login, with a different analytics
     * event.
     */
    static public void getFacebookLogin(String accessToken, JSONObject facebookUserData, Boolean phoneNumberAlreadyValidated, final Activity activity, final ConnectionErrorListener errorListener, Boolean dialogEnabled) {
        FacebookLoginMethod loginMethod = new FacebookLoginMethod(accessToken, facebookUserData, phoneNumberAlreadyValidated.booleanValue());

        new UserLoginTask(activity, loginMethod, Jelly.gcmRegistrer().getRegistrationID(), new AsyncTaskResult.Listener<User>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<User> result) {
                // The loading fragment is hidden before the result is examined, so it disappears
                // on failure as well as on success.
                if(activity!=null) {
                    if(activity!=null && activity instanceof LoadingTogglerActivity){
                        ((LoadingTogglerActivity)activity).getLoadingFragmentToggler().loadingFragmentHide();
                    }
                    User user = null;
                    try {
                        user = result.getResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(e instanceof DowntimeException){
                            DowntimeData.setLastDowntimeCounter(activity, false);     // a downtime event occurred (ie. we got a response from the server that it is in downtime mode);
                            final DowntimeData data = ((DowntimeException) e).getDowntimeData();
                            if (errorListener != null) {
                                errorListener.onDowntime(data);
                            }
                        }
                        else if(errorListener!=null){
                            errorListener.onConnectionError(e);
                        }
                    }
                    if (user != null) {
                        try {
                            User user1 = result.getResult();
                            User.setCurrentUser(user1, activity);
                            new UserStatusCheck(activity).doUserStatusCheck(false);
                            Jelly.analyticsTracker().trackEvent("signup", "signup_end", "facebook", -1L, null);
                        } catch (Exception e) {
                            if (errorListener != null) {
                                errorListener.onConnectionError(e);
                            }
                        }
                    }
                }
            }
        }, dialogEnabled).execute();

    }



    /**
     * Logs in with a Google account, taking the ID token from the account itself; success and
     * failure follow the same handling as the other login helpers.
     */
    static public void getGoogleLogin(GoogleSignInAccount profile, String accessToken, int authType, final Activity activity, final ConnectionErrorListener errorListener, Boolean dialogEnabled) {
        GoogleLoginMethod loginMethod = new GoogleLoginMethod(profile.getIdToken(), profile, false, accessToken, authType);

        new UserLoginTask(activity, loginMethod, Jelly.gcmRegistrer().getRegistrationID(), new AsyncTaskResult.Listener<User>() {
            @Override
            public void asyncTaskDone(AsyncTaskResult<User> result) {
                User user = null;
                try {
                    user = result.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(e instanceof DowntimeException){
                        DowntimeData.setLastDowntimeCounter(activity, false);     // a downtime event occurred (ie. we got a response from the server that it is in downtime mode);
                        final DowntimeData data = ((DowntimeException) e).getDowntimeData();
                        if (errorListener != null) {
                            errorListener.onDowntime(data);
                        }
                    }
                    else if(errorListener!=null){
                        errorListener.onConnectionError(e);
                    }
                }
                if (user != null) {
                    try {
                        User.setCurrentUser(result.getResult(), activity);
                        new UserStatusCheck(activity).doUserStatusCheck(false);
                        Jelly.analyticsTracker().trackEvent("signup", "signup_end", "google", -1L, null);

                    } catch (Exception e) {
                        if (errorListener != null) {
                            errorListener.onConnectionError(e);
                        }
                    }
                }
            }
        }, dialogEnabled).execute();

    }

    /**
     * Preferences key for the time, in epoch milliseconds, of the last location upload that
     * returned a location name.
     */
    private static final String LastLocationUpdateTime = "last_location_update_time";
}
