/*
 * Keeps the FCM token in the private fcm preferences and reports it through a deviceToken event.
 * On each refresh the token is stored together with the app's version code. The event goes out
 * only when the token differs from the stored one or no event was recorded yet.
 */
package com.obroria.jelly.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obroria.campaigntracking.EventsTracker;

public class JellyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Keys in the fcm preferences file; the first two are public so other classes can read them.
     */
    public static final String PROPERTY_REG_ID = "fb_registration_id";
    public static final String PROPERTY_REG_SENT = "fb_registration_event";
    private static final String PROPERTY_APP_VERSION = "fb_app_version";

    private SharedPreferences preferences;

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // Only delegates to storeRegistrationID, which sends the event and does the storing.
        storeRegistrationID(refreshedToken);
    }

    /**
     * Stores the registration ID and PackageInfo.versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void storeRegistrationID(String regid) {

        // A null or empty token is ignored and leaves the stored values as they are.
        if(regid != null && !regid.equals("")) {
            preferences = getSharedPreferences("fcm", Context.MODE_PRIVATE);
            String currentRegID = preferences.getString(PROPERTY_REG_ID, "");
            Boolean hasRegisterEvent = preferences.getBoolean(PROPERTY_REG_SENT, false);

            // The compare ignores case: stored abc and new ABC count as the same, so no event is
            // sent if one was already recorded.
            if(!regid.equalsIgnoreCase(currentRegID) || !hasRegisterEvent) {
                new EventsTracker(this).trackEvent("deviceToken", "{\"platform\":\"android\", \"token\":\"" + regid + "\"}");
                // This class sets the flag but never clears it, so later events depend on the
                // token changing.
                preferences.edit().putBoolean(PROPERTY_REG_SENT, true).apply();
            }

            // Stored even when unchanged, with the current version code, each in its own apply.
            preferences.edit().putString(PROPERTY_REG_ID, regid).apply();
            preferences.edit().putInt(PROPERTY_APP_VERSION, getAppVersion()).apply();
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only when the app's own package is not found; the checked exception is
            // rethrown unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
