/*
 * Sends a login request for whichever UserLoginMethod it is given on a background thread, then
 * reports a User or an Exception to a listener. The method writes its own fields into the JSON
 * message. This task then adds device, install, locale, package, phone-number and first-login
 * premium fields and posts the message to the method's web service. On 200 or 201 it opens the
 * session with the id cookie and the profile id and gives the parsed response back to the method.
 * A 401 or 409 becomes a user-facing error, and connection failures are checked against the
 * downtime service. onPostExecute then either fetches the user with UserFetcherTask or builds the
 * user from the login method.
 */
package com.obroria.jelly.user.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.obroria.campaigntracking.CampaignTrackingSender;
import com.obroria.hurly.core.Hurly;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.request.DowntimeData;
import com.obroria.jelly.request.DowntimeException;
import com.obroria.jelly.request.DowntimeFetcher;
import com.obroria.jelly.request.RequestSender;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.user.User;
import com.obroria.jelly.user.google.GooglePlusUtil;
import com.obroria.jelly.util.CountryUtil;
import com.obroria.wiire.core.util.AsyncTaskResult;
import com.obroria.wiire.core.util.AsyncTaskResult.Listener;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<Void, Void, Void> {

    private UserLoginMethod loginMethod;
    private Context context;
    private Listener<User> listener;
    private String registrationId;
    /**
     * Set in doInBackground and read in onPostExecute; a null value there means the login
     * succeeded.
     */
    private Exception exception;
    private Boolean saveCredentials = false;

    /**
     * Logs in the user with a particular login method
     */
    public UserLoginTask(Context context, UserLoginMethod loginMethod, String registrationId, Listener<User> listener) {
        super();

        this.context = context;
        this.loginMethod = loginMethod;
        this.listener = listener;
        this.registrationId = registrationId;
    }

    public UserLoginTask(Context context, UserLoginMethod loginMethod, String registrationId, Listener<User> listener, Boolean saveCredentials) {
        super();

        this.context = context;
        this.loginMethod = loginMethod;
        this.listener = listener;
        this.registrationId = registrationId;
        this.saveCredentials = saveCredentials;
    }

    @Override
    protected Void doInBackground(Void... params) {

        JSONObject message = null;

        DowntimeData downtimeData = null;

        // If a downtime was recorded earlier, the downtime state is checked first, and no login
        // request is sent while the service is down.
        if (DowntimeData.getLastDowntimeMinutes(context) > 0) {
            try {
                downtimeData = (new DowntimeFetcher(context, null)).fetchDowntimeData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the fetch fails, downtimeData stays null and the login goes ahead.
            if (downtimeData != null && downtimeData.isDowntime) {
                exception = new DowntimeException(downtimeData);
                return null;
            }
        }

        // Stays 0 until a response arrives. The catch block uses this to tell a connection failure
        // from an error that happened after a response.
        int responseCode = 0;

        try {
            message = new JSONObject();
            // The method's fields are written first, so any keys put below with the same name
            // replace them.
            loginMethod.configureMessage(message);

            if (registrationId != null && !registrationId.isEmpty()) {
                message.put("androidRegId", registrationId);
            }

            message.put("installationId", new CampaignTrackingSender(context).getInstallId());
            message.put("countryCode", CountryUtil.getUserCountry(context));

            String packageName = context.getPackageName();
            String packageVersion;
            try {
                // If the package cannot be found, the string "missing" is sent as the version.
                packageVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                        .versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageVersion = "missing";
            }

            message.put("language", Locale.getDefault().getLanguage());
            message.put("packageName", packageName);
            message.put("packageVersion", packageVersion);

            String number = CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber();
            if (number != null && !number.isEmpty()) {
                message.put("number", number);
            }

            // on the first login, if enabled, add "awardPremiumOneWeek" flag
            awardPremiumIfNeeded(message);

            HttpResponse response = new RequestSender().post(loginMethod.getWSName(), message);

            // Assigned before the body is read or parsed, so any later exception is reported as a
            // generic error rather than a connection error.
            responseCode = response.getStatusLine().getStatusCode();

            String result = EntityUtils.toString(response.getEntity());
            Jelly.v("[UserLoginTask] result " + result + " responseCode " + responseCode);


            if (responseCode == 200 || responseCode == 201) {
                // login ok
                DowntimeData.ResetDowntimeCounter(context);
                JSONObject parsed = new JSONObject(result);

                // Process cookies and extract the correct one
                String sessionCk = getTokenFromHeaders(response.getHeaders("Set-Cookie"));
                // A missing cookie throws after responseCode is set, so the listener gets the
                // generic "something went wrong" message.
                if (sessionCk == null) {
                    // the server did not return a session cookie
                    throw new Exception();
                }

                // Extract the profileID
                String profileID = parsed.getString("id");
                // When the server returns an installationId that is not null, it replaces the
                // stored install id, converted from int to string.
                if (!parsed.isNull("installationId")) {
                    new CampaignTrackingSender(context).saveInstallId(parsed.getInt("installationId") + "");
                }

                // The session is opened with the whole "id=value" cookie parameter that
                // getTokenFromHeaders returns.
                Jelly.session().open(sessionCk, profileID);
                loginMethod.setResponse(parsed);

                // Sleeping blocks the background thread, which delays onPostExecute by that many
                // milliseconds.
                int delay = loginMethod.userFetchDelay();
                if (delay > 0) {
                    Thread.sleep(delay);
                }

                if (responseCode == 201 || saveCredentials) {
                    if (context instanceof Activity && !"purchase".equals("purchase")) {
                        GooglePlusUtil.saveCredentials(loginMethod.getCredentialsForSave(),
                                (Activity) context);
                    }
                }
            } else if (responseCode == 409) {
                // 409 and 401 set a message without throwing, so it reaches the listener
                // unchanged. The saved credentials are deleted when the context is an Activity.
                exception = new Exception(context.getString(R.string.exception_email_taken));

                if (context instanceof Activity) {
                    GooglePlusUtil.deleteCredentials(loginMethod.getCredentialsForSave(), (Activity) context);
                }
            }
            else if (responseCode == 401) {
                exception = new Exception(context.getString(R.string.exception_email_password_wrong));

                if (context instanceof Activity) {
                    GooglePlusUtil.deleteCredentials(loginMethod.getCredentialsForSave(), (Activity) context);
                }
            } else {
                // Any other status throws with responseCode already set, so it ends in the generic
                // error message.
                throw new Exception(response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // check whether the failure is caused by a downtime
            if (responseCode == 0) {
                // connection error (if response never came)
                try {
                    downtimeData = (new DowntimeFetcher(context, null)).fetchDowntimeData();
                } catch (Exception downtimeException) {
                    downtimeException.printStackTrace();
                }
                // There are three outcomes. If the service is down, the result is a
                // DowntimeException. If it answers that it is not down, the downtime counter is
                // incremented and a DowntimeException still carries that data. If there is no
                // data, the result is a connection-error message.
                if (downtimeData != null && downtimeData.isDowntime) {
                    exception = new DowntimeException(downtimeData);
                } else if (downtimeData != null && !downtimeData.isDowntime) {
                    DowntimeData.AlertIncrementDowntimeCounter(context);
                    exception = new DowntimeException(downtimeData);
                } else {
                    exception = new Exception(context.getString(R.string
                            .exception_connection_error_suggestion));
                }
            } else {
                // exception writing data or parsing resulting json
                exception = new Exception(context.getString(R.string.exception_something_went_wrong));
            }
        }

        return null;
    }

    /**
     * Adds the award flag only when the resource flag is on and this install has no
     * "has_logged_in" mark. The mark is set only after a successful login, so a failed attempt
     * sends the flag again next time.
     */
    private void awardPremiumIfNeeded(JSONObject message) {
        final boolean hasLoggedInBefore =
                getAwardPremiumPreferences().getBoolean("has_logged_in", false);
        boolean firstUserGetsLimitedPremium =
                context.getResources().getBoolean(R.bool.first_user_gets_limited_premium);

        if (firstUserGetsLimitedPremium && !hasLoggedInBefore){
            try {
                message.put("awardPremiumOneWeek", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void consumeAwardPremium() {
        getAwardPremiumPreferences().edit().putBoolean("has_logged_in", true).apply();
    }

    private SharedPreferences getAwardPremiumPreferences() {
        return context.getSharedPreferences("award", Context.MODE_PRIVATE);
    }

    /**
     * Checks every Set-Cookie header, splitting each one on semicolons. A header qualifies when
     * one of its parameters matches "Domain=" plus the configured servlets_domain (or always, when
     * RequestSender.DEBUG is set) and it has an "id=" parameter. For example, "id=abc; Path=/;
     * Domain=<servlets_domain>" yields "id=abc". If several headers qualify the last one is
     * returned, and if none do the result is null.
     */
    private String getTokenFromHeaders(Header[] headers) {
        String sessionCk = null;

        for (Header h : headers) {
            Hurly.v("[UserLoginTask] header " + h.getName());

            String[] params = h.getValue().split(";\\s*");

            boolean isValidDomain = RequestSender.DEBUG;
            // The domain is used as a regular expression, and matches() requires the whole
            // parameter to match it.
            String domainPattern = "Domain=" + Jelly.config().getJSON().optString("servlets_domain");
            String idParam = null;

            for (String param : params) {
                if (param.matches(domainPattern)) {
                    isValidDomain = true;
                }
                if (param.matches("id=(.+)")) {
                    idParam = param;
                }
            }

            if (isValidDomain && idParam != null) {
                sessionCk = idParam;
            }
        }

        return sessionCk;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Marks the premium award as used before the user is delivered.
        if (exception == null) {
            consumeAwardPremium();
            // The listener is passed on, so UserFetcherTask calls it instead of this task.
            if (loginMethod.shouldFetchUserAfter()) {
                // fetch the logged in user
                new UserFetcherTask(context, Jelly.session().getProfileID(), listener).execute();
            } else {
                // use information from the login method to create a new user object
                User user = loginMethod.getInitialUserModel();
                // registrationId is added exactly as it was given, even when it is null or empty.
                user.getRegistrationIds().add(registrationId);
                listener.asyncTaskDone(new AsyncTaskResult<User>(user, null));
            }
            // Records the current time in milliseconds as the user's last-online property.
            Jelly.analyticsTracker().setUserProperty("user_last_online",
                    String.valueOf(new Date().getTime()));

            HashMap<String, Object> data = new HashMap<>();
        } else {
            // The listener gets the stored exception with a null user.
            listener.asyncTaskDone(new AsyncTaskResult<User>(null, exception));
        }
    }
}
