/*
 * Registers the device for Google Cloud Messaging and caches the registration id in the "gcm"
 * preferences together with the app version code it belongs to. A change in version code makes the
 * cached id read as empty, which triggers a new background registration. When a new or
 * not-yet-reported token is stored, it is sent as a deviceToken event. A one-shot Listener, set by
 * tryRegistration and cleared after its first report, is told whether registration succeeded.
 */
package com.obroria.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obroria.campaigntracking.EventsTracker;
import com.obroria.jelly.R;

import java.io.IOException;

public class GcmRegistrer {

    public interface Listener {

        public void didRegister(String registrationID);

        public void didFailToRegister();
    }

    public final static String PROPERTY_REG_ID = "registration_id";
    public final static String PROPERTY_REG_SENT = "registration_event";
    private final static String PROPERTY_APP_VERSION = "app_version";

    /**
     * This holds the resource id of the sender string, not the sender id text itself.
     */
    private final static int SENDER_ID = R.string.gcm_sender_id;

    private GoogleCloudMessaging gcm;
    private Context context;
    private SharedPreferences preferences;
    private Listener listener;

    public GcmRegistrer(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);

        // Registration starts as soon as the object is created, with no listener.
        tryRegistration(null);
    }

    public void tryRegistration(Listener listener) {
        // Replaces any listener still waiting from an earlier call.
        this.listener = listener;

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regid = getRegistrationID();

            if (regid.equals("")) {
                new RegisterInBackgroundAsyncTask().execute();
            } else {
                // A cached id that is still valid is reported at once, without contacting the
                // server.
                reportToListener(true);
            }
        } else {
            reportToListener(false);
        }
    }

    public String getRegistrationID() {
        if (!checkPlayServices()) {
            return "";
        }

        int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, 0);
        int currentVersion = getAppVersion();
        // After an app upgrade the stored id is treated as absent, so tryRegistration registers
        // again.
        if (registeredVersion != currentVersion) {
            return "";
        }

        return preferences.getString(PROPERTY_REG_ID, "");
    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as impossible and rethrown unchecked rather than
            // returning a fallback version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void storeRegistrationID(String regid) {
        // A null id, left when registration threw an IOException, or an empty id is reported as a
        // failure and nothing is stored.
        if (regid != null && !regid.equals("")) {
            String registeredID = preferences.getString(PROPERTY_REG_ID, "");
            Boolean pushSent = preferences.getBoolean(PROPERTY_REG_SENT, false);

            // The token event is sent when the id differs from the stored one (compared ignoring
            // case) or when no send has been recorded yet.
            if (!regid.equalsIgnoreCase(registeredID) || !pushSent) {
                EventsTracker tracker = new EventsTracker(context);
                String jsonData = "{\"platform\":\"android\", \"token\":\"" + regid + "\"}";
                tracker.trackEvent("deviceToken", jsonData);
                preferences.edit().putBoolean(PROPERTY_REG_SENT, true).apply();
            }
            preferences.edit().putString(PROPERTY_REG_ID, regid).apply();
            // Storing the current version code is what keeps getRegistrationID returning this id
            // until the next upgrade.
            preferences.edit().putInt(PROPERTY_APP_VERSION, getAppVersion()).apply();

            reportToListener(true);
        } else {
            reportToListener(false);
        }
    }

    private boolean checkPlayServices() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private class RegisterInBackgroundAsyncTask extends AsyncTask<Void, Void, Void> {

        String regid;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // The sender resource is resolved to its string here, off the main thread, before
                // calling register.
                regid = gcm.register(context.getString(R.string.gcm_sender_id));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so storing and reporting to the listener
            // happen there.
            storeRegistrationID(regid);
        }
    }

    private void reportToListener(boolean registered) {
        if (listener != null) {
            if (!registered) {
                listener.didFailToRegister();
            } else {
                listener.didRegister(getRegistrationID());
            }
        }
        // Clearing the listener makes each listener a one-shot callback.
        listener = null;
    }
}
