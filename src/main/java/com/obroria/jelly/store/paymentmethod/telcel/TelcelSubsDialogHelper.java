/*
 * Drives a carrier-billing subscription flow and keeps its saved state. presentSubscriptionDialog
 * makes a background request, reads a Base64 JSON payload from the Location header of the redirect
 * response, and then opens one of two dialogs: a web landing page when a phone number came back,
 * or a PIN dialog when it did not. The chosen view controller reports success through
 * SubscriptionListener, which closes the dialog and notifies the caller's payment listener. The
 * static helpers read and write one private preferences file that holds the code, ftid, referrer,
 * start time, try count, subscription flag and carrier id, and they schedule a reminder alarm two
 * days ahead.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.vending.billing.util.Base64;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.premium.JellySubscriberAlarmReceiver;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.PhoneNumberFetcher;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TelcelSubsDialogHelper {
    /**
     * Name of the private SharedPreferences file that every static helper here reads or writes;
     * some methods write the same name as a literal.
     */
    public static final String CARRIER_SUBS = "telcel_subs";
    private Context context;
    /**
     * Attached to every dialog this helper shows afterwards; once the three-argument overload sets
     * it, it stays set for later dialogs too.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Passed to each view controller and marked SUBSCRIBED when a subscription succeeds.
     */
    private TelcelPaymentMethod paymentMethod;

    public static final String REFERRER = "referrer";
    public static final String FTID = "ftid";
    /**
     * Epoch milliseconds when carrier data was last stored; verifyCarrier counts two days from it,
     * and 0 means unset.
     */
    public static final String INITIAL_CARRIER_DATE = "initial_carrier_date";
    /**
     * Reset to 0 by setCarrierData and raised by one on each increaseCarrierCount call.
     */
    public static final String CARRIER_TRIES = "carrier_tries";
    public static final String SUBSCRIPTION_STATUS = "subscription_status";
    /**
     * Key for the int carrier id chosen by setCarrieHeader; getCarrier returns 1 when it is
     * absent.
     */
    public static final String CARRIER_HEADER = "CARRIER_HEADER";

    /**
     * Requested in the background; only the Location header of its redirect response is used.
     */
    private static final String RETRIEVE_AD_URL = "http://track.fingertipads.com/proxy/msisdn?product=jelly";

    /**
     * Only LandingPage selects the landing controller; any other value, SMS included, builds the
     * PIN controller.
     */
    public enum SubsDialogType {
        LandingPage, SMS, SendPin
    }

    /**
     * Returns true only when the uri's code parameter equals the saved code and msisdn is
     * non-empty, and in that case stores the msisdn as the phone number. Any exception is caught
     * and gives false, including the one thrown when msisdn is missing.
     */
    public static boolean checkIntentQueryParams(Context aContext, Uri uri) {
        try {
            Jelly.v("[TelcelSubsDialogHelper] checking subscription for uri " + uri);

            if (uri == null) {
                return false;
            }

            String number = uri.getQueryParameter("msisdn");
            String receivedCode = uri.getQueryParameter("code");

            SharedPreferences sharedPreferences = aContext.getSharedPreferences("telcel_subs", Context.MODE_PRIVATE);
            String savedCode = sharedPreferences.getString("code", "");
            // A missing code parameter never matches, because equals(null) is false. The code
            // check runs first, so a null msisdn only throws when the codes already match.
            if (!savedCode.equals(receivedCode) || number.isEmpty()) {
                return false;
            }

            Jelly.v("[TelcelSubsDialogHelper] codes coincide, need to confirm subscription");
            // Uses the shared fetcher when the store manager has a context; otherwise it builds a
            // new fetcher on the given context.
            if (Jelly.storeManager().getContext() != null) {
                CarrierPaymentMethod.getPhoneNumberFetcher().setPhoneNumber(number);
            } else {
                new PhoneNumberFetcher(aContext).setPhoneNumber(number);
            }

            return true;
        } catch (Exception e) {e.printStackTrace();}
        return false;
    }


    public TelcelSubsDialogHelper(Context aContext, TelcelPaymentMethod method) {
        context = aContext;
        paymentMethod = method;
    }

    public void setOnDismissListener (DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * Overload that replaces the stored dismiss listener before starting the flow.
     */
    public void presentSubscriptionDialog(final StoreItem item, final PaymentMethod.PaymentListener listener, DialogInterface.OnDismissListener dismissListener) {
        onDismissListener = dismissListener;
        presentSubscriptionDialog(item, listener);
    }

    /**
     * The lookup runs on a background thread, and onPostExecute then picks and shows the dialog on
     * the main thread.
     */
    public void presentSubscriptionDialog(final StoreItem item, final PaymentMethod.PaymentListener listener) {
        new AsyncTask<Void, Void, Void>() {
            // Stays empty when the number can't be retrieved, which leads to the PIN dialog.
            JSONObject responseJSON = new JSONObject();
            @Override
            protected Void doInBackground(Void... params) {
                try
                {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // A one-element array lets the anonymous redirect handler pass the Location
                    // value back to this method.
                    final String[] myQuotes = new String[]{""};
                    // Records the Location header and returns false so the client does not follow
                    // the redirect, which makes execute return the redirect response itself.
                    httpClient.setRedirectHandler(new RedirectHandler() {
                        @Override
                        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                            Log.d("respnse", response.toString());
                            for (Header one : response.getAllHeaders()) {
                                if (one.getName().equalsIgnoreCase("Location")) {
                                    myQuotes[0] = one.getValue();
                                }
                            }
                            return false;
                        }

                        @Override
                        public URI getLocationURI(HttpResponse response,
                                                  HttpContext context) throws ProtocolException {
                            return null;
                        }
                    });
                    HttpGet httpGetRequest = new HttpGet(RETRIEVE_AD_URL);
                    // The request goes through the performance-monitoring wrapper rather than
                    // calling the client directly.
                    HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient,httpGetRequest);
                    String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    if (myQuotes.length > 0){
                        String url = myQuotes[0];
                        String msisdn = "";
                        String signature = "";
                        String nonce = "";

                        // The data value is URL-decoded and then Base64-decoded into a JSON
                        // string. For example, data=abc%3D becomes abc= before the Base64 step.
                        Pattern patternMsisdn = Pattern.compile("data=([\\d\\w%]+)");
                        Matcher matcherMsisdn = patternMsisdn.matcher(url);
                        if (matcherMsisdn.find()) {
                            String found = matcherMsisdn.group(1);
                            String decodedURL = URLDecoder.decode(found);
                            byte[] data = Base64.decode(decodedURL.getBytes());
                            msisdn = new String(data);
                        }
                        // The signature is only URL-decoded and logged.
                        Pattern patternSignature = Pattern.compile("signature=([\\d\\w%]+)");
                        Matcher matcherSignature = patternSignature.matcher(url);
                        if (matcherSignature.find()) {
                            String found = matcherSignature.group(1);
                            signature = URLDecoder.decode(found);
                        }

                        Pattern patternNonce = Pattern.compile("nonce=([\\d\\w\\-]+)");
                        Matcher matcherNonce = patternNonce.matcher(url);
                        if (matcherNonce.find()) {
                            nonce = matcherNonce.group(1);
                        }

                        // If no data parameter matched, msisdn stays "" and this constructor
                        // throws, so responseJSON stays the empty object.
                        responseJSON = new JSONObject(msisdn);
                        Log.d("Subscriberid","data ="+msisdn+" ; signature="+signature);
                    }
                }catch ( Exception e) {

                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    Bundle args = new Bundle();
                    // optString returns "" when the key is absent, so an empty response leads to
                    // the PIN dialog.
                    String numberFromRetrieve = responseJSON.optString("msisdn");

                    // Any header name in the response becomes a carrier id and is saved before a
                    // dialog is chosen.
                    if (responseJSON.has("msisdnHeader")){
                        String msisdHeader = responseJSON.getString("msisdnHeader");
                        if (!msisdHeader.isEmpty()){
                            setCarrieHeader(msisdHeader,context);
                        }
                    }

                    // A number counts as found only when it has seven or more characters; for
                    // example, "5512" (length 4) goes to the PIN branch.
                    if (!numberFromRetrieve.isEmpty() && numberFromRetrieve.length() > 6) {
                        CarrierPaymentMethod.getPhoneNumberFetcher().setPhoneNumber(numberFromRetrieve);
                        // The stored referrer is appended directly to the remote-config link, with
                        // no separator added.
                        args.putString("url", Jelly.remoteConfig().getString("carrier_webview_link") + getCarrierReferrer(context));
                        presentSubscriptionDialog(item, listener, TelcelSubsDialogHelper.SubsDialogType.LandingPage, args);
                    } else {
                        CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber();
                        // The PIN dialog receives null options.
                        presentSubscriptionDialog(item, listener, TelcelSubsDialogHelper.SubsDialogType.SendPin, null);
                    }

                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Builds the controller for the dialog type, inflates its layout, shows the layout in an
     * AlertDialog and then passes the layout to the controller. For LandingPage, options must be
     * non-null, because the url is read from it.
     */
    private void presentSubscriptionDialog(StoreItem item, PaymentMethod.PaymentListener listener, SubsDialogType dialogType, Bundle options) {
        SubscriptionListener subsListener = new SubscriptionListener(item, listener);

        TelcelSubsDialogViewController viewController;
        if (dialogType == SubsDialogType.LandingPage) {
            viewController = new TelcelSubsDialogLandingPageViewController(context, paymentMethod, item, options.getString("url"), subsListener);
        } else {
            viewController = new TelcelSubsDialogSendPinViewController(context, paymentMethod, item,  options, subsListener);
        }

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(viewController.getLayout(), null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);

        // Set before the controller receives its view, so a success callback always has a dialog
        // to dismiss.
        subsListener.dialog = builder.show();
        if (onDismissListener != null) subsListener.dialog.setOnDismissListener(onDismissListener);

        viewController.setView(layout);
    }

    /**
     * Turns a controller's success into caller effects: it dismisses the dialog, reports the SKU
     * as done, marks the method SUBSCRIBED and logs an event, in that order.
     */
    public class SubscriptionListener implements TelcelSubsDialogListener {
        private StoreItem storeItem;
        private PaymentMethod.PaymentListener paymentListener;
        private Dialog dialog;

        public SubscriptionListener(StoreItem item, PaymentMethod.PaymentListener listener) {
            storeItem = item;
            paymentListener = listener;
        }

        @Override
        public void subscriptionPurchaseSuccessful() {
            dialog.dismiss();
            paymentListener.purchaseProcessDone(storeItem.getSKU(), true);
            paymentMethod.setSubscriptionStatus(PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED);
            Jelly.analyticsTracker().trackEvent("carrier", "carrier_subscription_succesful", storeItem.getSKU(), 0, null);
        }
    }

    /**
     * Overwrites ftid, referrer and start time and resets tries to 0; when first is true it also
     * schedules the two-day reminder. Empty strings, as increaseCarrierCount passes, turn off
     * carrier mode because isCarrier depends on ftid, but a fresh start time is still stored. No
     * analytics event is sent for an empty ftid.
     */
    public static void setCarrierData(String ftid, String referrer, Context context, Boolean first) {
        long time = System.currentTimeMillis();
        SharedPreferences.Editor sharedPreferenceEditor = context.getSharedPreferences("telcel_subs", Context.MODE_PRIVATE).edit();
        sharedPreferenceEditor.putString(FTID, ftid);
        sharedPreferenceEditor.putString(REFERRER, referrer);
        sharedPreferenceEditor.putLong(INITIAL_CARRIER_DATE, time);
        sharedPreferenceEditor.putInt(CARRIER_TRIES, 0);
        sharedPreferenceEditor.apply();
        if (first){
            setupJellyRegularTimer(context);
        }
        if (!ftid.isEmpty()) {
            Jelly.analyticsTracker().trackEvent("carrier", "setting_carrier_version", referrer, time,null);
        }
    }

    /**
     * Only SUBSCRIBED is stored as true; every other status is stored as false.
     */
    public static void setSubscriptionStatus(Context context, PaymentMethod.ItemSubscriptionStatus status) {
        SharedPreferences.Editor sharedPreferenceEditor = context.getSharedPreferences("telcel_subs", Context.MODE_PRIVATE).edit();
        sharedPreferenceEditor.putBoolean(SUBSCRIPTION_STATUS, status == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED);
        sharedPreferenceEditor.apply();
    }

    /**
     * Trace: a count of 0 becomes 1 and nothing else happens. A count of 1 becomes 2, which
     * triggers setCarrierData with empty values; that call resets tries to 0 and does not schedule
     * an alarm, and the event is logged with the value 1.
     */
    public static void increaseCarrierCount(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("telcel_subs", Context.MODE_PRIVATE);
        int carrierCount = sharedPrefs.getInt(CARRIER_TRIES, 0);
        SharedPreferences.Editor sharedPreferenceEditor = sharedPrefs.edit();
        sharedPreferenceEditor.putInt(CARRIER_TRIES, carrierCount+1);
        sharedPreferenceEditor.apply();
        if (carrierCount + 1 > 1) {
            setCarrierData("","", context, false);
            Jelly.analyticsTracker().trackEvent("carrier", "carrier_2_normal_version", "tries", carrierCount, null);
        }
    }

    /**
     * True only when the user is not subscribed, a start date is stored and at least two whole
     * days have passed since it.
     */
    public static Boolean verifyCarrier(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("telcel_subs", Context.MODE_PRIVATE);
        Long carrierStartDate = sharedPrefs.getLong(INITIAL_CARRIER_DATE, 0L);
        Boolean subscriptionStatus = sharedPrefs.getBoolean(SUBSCRIPTION_STATUS, false);

        if (subscriptionStatus) {
            return false;
        }

        Date now = new Date();

        if (carrierStartDate <= 0) {
            return false;
        }

        Date carrierDate = new Date(carrierStartDate);

        long diff = now.getTime() - carrierDate.getTime();

        // 24*60*60*1000 = 86,400,000 ms per day. The division rounds down, so 47 hours gives 0 and
        // the method returns false.
        if (diff/(24*60*60*1000) >= 2){
            return true;
        }
        return false;
    }

    /**
     * The two msisdn header names map to 1, x-up-subno maps to 5, and any other name also maps to
     * 1.
     */
    public static void setCarrieHeader(String header,Context context) {
        int carrier;
        switch (header){
            case "http-x-nokia-msisdn":
            case "x-nokia-msisdn":
                carrier = 1;
                break;
            case "x-up-subno":
                carrier= 5;
                break;
            default:
                carrier = 1;
        }
        SharedPreferences.Editor sharedPreferenceEditor = context.getSharedPreferences(CARRIER_SUBS, Context.MODE_PRIVATE).edit();
        sharedPreferenceEditor.putInt(CARRIER_HEADER, carrier);
        sharedPreferenceEditor.apply();
    }
    public static int getCarrier(Context context) {
        int carrier = context.getSharedPreferences(CARRIER_SUBS, Context.MODE_PRIVATE).getInt(CARRIER_HEADER, 1);
        return carrier;
    }

    /**
     * Carrier mode means a non-empty stored ftid; a null context gives false.
     */
    public static Boolean isCarrier(Context context) {
        if (context != null) {
            String ftid = context.getSharedPreferences(CARRIER_SUBS, Context.MODE_PRIVATE).getString(FTID, "");
            if (!ftid.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when no referrer is stored.
     */
    public static String getCarrierReferrer(Context context) {
        return context.getSharedPreferences(CARRIER_SUBS, Context.MODE_PRIVATE).getString(REFERRER, "");
    }

    /**
     * Schedules one RTC_WAKEUP broadcast to the alarm receiver two days from now, carrying the
     * flag and a localized title and message. Request code 1 with FLAG_UPDATE_CURRENT updates the
     * same PendingIntent, and AlarmManager.set replaces an earlier alarm for it, so repeated calls
     * keep only the latest time.
     */
    public static void setupJellyRegularTimer(Context context) {
        long days = 24*60*60*1000; // one day in milliseconds
        long time = days*2;
        long[] timeIntervals = {time};
        String title =  context.getString(R.string.jelly_2_carrier_dialog_title);
        String message =  context.getString(R.string.jelly_2_carrier_dialog_message);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, JellySubscriberAlarmReceiver.class);
        intent.putExtra("is_telcel", true)
                .putExtra("title", title)
                .putExtra("message", message);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeIntervals[0], pendingIntent);
    }
}
