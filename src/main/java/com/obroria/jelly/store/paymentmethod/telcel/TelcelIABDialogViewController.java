/*
 * Drives the purchase dialog view for one store item. The constructor fills in name, price and
 * code from the item's "telcel" product JSON and wires up the buttons. Pressing buy locks the
 * button and picks one of two paths by the subscription status read at construction. Subscribed
 * users go through TelcelPurchaseTask requests, a POST followed by up to 20 polled confirmations;
 * everyone else sends an SMS and waits for a matching reply. Each path ends in either the
 * listener's purchaseSuccessful or timeOutRunnable, and setListener must be called first because
 * the success branches don't check the listener for null.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.SmsReceiver;
import com.obroria.jelly.store.paymentmethod.SmsSender;

import org.json.JSONObject;

public class TelcelIABDialogViewController {

    private View view;
    private Context context;
    private TelcelPaymentMethod paymentMethod;
    private StoreItem storeItem;
    private SmsReceiver smsReceiver;
    private View loadingView;
    private View buyButton;
    private Listener listener;
    /**
     * The item's "telcel" object, or null when absent; read again for the SMS destination
     * argument.
     */
    private JSONObject telcelJSON;

    public TelcelIABDialogViewController(Context context, TelcelPaymentMethod paymentMethod, View view, StoreItem storeItem) {
        this.context = context;
        this.paymentMethod = paymentMethod;
        this.view = view;
        this.storeItem = storeItem;
        adaptView();
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    private void adaptView () {

        // optJSONObject returns null instead of throwing when "telcel" is missing or not an
        // object, which is why the price and code setup below is guarded.
        telcelJSON = storeItem.getProductJSON().optJSONObject("telcel");

        loadingView = view.findViewById(R.id.telcel_dialog_loading);
        buyButton = view.findViewById(R.id.telcel_dialog_buy_button);
        View termsAndConditionsButton = view.findViewById(R.id.telcel_dialog_terms_and_conditions_button);
        TextView name = (TextView) view.findViewById(R.id.telcel_dialog_description);
        TextView price = (TextView) view.findViewById(R.id.telcel_dialog_price);
        TextView code = (TextView) view.findViewById(R.id.telcel_dialog_code);
        final TextView termsAndConditions = (TextView) view.findViewById(R.id.telcel_dialog_terms_and_conditions);

        name.setText(storeItem.getName());

        // Computed once here, so a status change after the dialog is built doesn't switch the buy
        // path.
        boolean isSubscribedUser = (paymentMethod.getSubscriptionStatus() == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED);

        if (telcelJSON != null) {
            // Subscribed users see "subscribed_price" and an empty code; others see "price" and
            // the code prefixed by three spaces.
            price.setText(isSubscribedUser ?
                    telcelJSON.optString("subscribed_price", "") :
                    telcelJSON.optString("price"));
            code.setText(isSubscribedUser ?
                    "" :
                    "   " + telcelJSON.optString("code"));
        }

        termsAndConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text comes from the store-wide products JSON, not the item, and is empty
                // when the key is absent.
                termsAndConditions.setText(Jelly.storeManager().getProductsJSON().optString("telcel_terms_and_conditions"));
            }
        });

        final boolean finalIsSubscribedUser = isSubscribedUser;
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // lock UI, we are sending stuff
                loadingView.setVisibility(View.VISIBLE);
                buyButton.setEnabled(false);
                buyButton.animate().alpha(0.5f).setDuration(150);

                if (finalIsSubscribedUser) {
                    // purchase via WS
                    purchaseViaWS();
                }else {
                    // try to send sms
                    purchaseViaSMS();
                }
            }
        });
    }

    /**
     * The same random 10-character token and SKU are used for the purchase request and for every
     * confirmation, which ties all the polls to one purchase. Underscores are removed from the
     * SKU, so "gem_pack" is sent as "gempack".
     */
    private void purchaseViaWS() {
        final String token = paymentMethod.generateRandomCode(10);
        final String phoneNumber = CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber();
        final String appId = paymentMethod.getAppId();
        final String telcomId = paymentMethod.getTelcomId();
        final String sku = storeItem.getSKU().replace("_","");

        TelcelWSTask task = new TelcelPurchaseTask(phoneNumber, appId, telcomId, sku, token, new TelcelWSTask.Listener() {
            @Override
            public void telcelWsTaskDone(String responseCode) {
                // Only a "0" body moves on to confirmation. Null, from a thrown or non-200
                // request, or any other body ends in timeOutRunnable.
                if (responseCode != null && responseCode.equals("0")) {
                    // send confirm after 1 second
                    confirmPurchaseViaWS(phoneNumber, appId, telcomId, sku, token, 0);
                } else {
                    // timeout without response from server
                    Jelly.handler.post(timeOutRunnable);
                }
            }
        });
        task.execute();
    }

    /**
     * Each confirmation task sleeps one second before its GET, so retryCount 0 to 19 gives at most
     * 20 polls about a second apart, plus request time. A "0" body polls again with retryCount +
     * 1, a "1" body completes the purchase, and anything else fails at once. A 20th consecutive
     * "0" reaches retryCount 20 and takes the timeout branch.
     */
    private void confirmPurchaseViaWS(final String phoneNumber, final String appId, final String telcomId, final String sku, final String token, final int retryCount) {

        if (retryCount < 20) { // 20 seconds retry every second

            TelcelWSTask task = new TelcelPurchaseTask(phoneNumber, appId, telcomId, sku, token, true, new TelcelWSTask.Listener() {

                @Override
                public void telcelWsTaskDone(String responseCode) {

                    if (responseCode != null && responseCode.equals("0")){
                        // retry in 1 second
                        confirmPurchaseViaWS(phoneNumber, appId, telcomId, sku, token, retryCount + 1);
                    }else if (responseCode != null && responseCode.equals("1")) {
                        // success, perform success callback
                        listener.purchaseSuccessful();
                    } else {
                        // timeout without response from server
                        Jelly.handler.post(timeOutRunnable);
                    }
                }
            });

            task.execute();
        }else {
            // TIMEOUT 20 seconds without response,
            Jelly.handler.post(timeOutRunnable);
        }
    }

    /**
     * Shared by every failure path and by the delayed SMS timeouts; removeCallbacks on this same
     * instance cancels its pending delayed runs. The smsReceiver null check lets it run more than
     * once without unregistering twice.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // unregister sms receiver
            if (smsReceiver != null){
                context.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }

            // unlock UI
            loadingView.setVisibility(View.INVISIBLE);

            // show message error
            Toast.makeText(context, R.string.telcel_error_during_purchase, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Does nothing while a receiver is still registered, so a second SMS exchange can't start
     * until the first is finished or timed out.
     */
    private void purchaseViaSMS() {
        if (smsReceiver == null) {

            // get parts
            String appId = paymentMethod.getAppId();
            String telcomId = paymentMethod.getTelcomId();
            String sku = storeItem.getSKU().replace("_","");
            String token = paymentMethod.generateRandomCode(10);

            // generate message
            final String outgoingMessage = ("" + appId + "," + telcomId + "," + sku + "," + token).replace(" ","");

            Jelly.v("[TelcelIABDialogViewController] sending sms >"+outgoingMessage+"<");

            // listen for message
            IntentFilter smsFilter = new IntentFilter();
            smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

            smsReceiver = new SmsReceiver(new SmsReceiver.Listener() {
                @Override
                public void smsReceived(String senderNumber, String message) {
                    Jelly.v("[TelcelIABDialogViewController] received sms >"+message+"<");

                    int POS_APP_ID = 0;
                    int POS_TELCOM_ID = 1;
                    int POS_SKU = 2;
                    int POS_TOKEN = 3;
                    int POS_INCOMING_PHONE_NUMBER = 4;

                    // A valid reply has exactly five comma-separated fields, the four that were
                    // sent plus a phone number; replies of any other length are ignored and the
                    // timeout keeps running.
                    String[] parts = message.split(",");
                    if (parts.length == 5) {

                        // check OK
                        message = parts[POS_APP_ID] + ","
                                + parts[POS_TELCOM_ID] + ","
                                + parts[POS_SKU] + ","
                                + parts[POS_TOKEN];
                        // Spaces are stripped and the comparison below ignores case, so "4, 1,
                        // GEMPACK, AB3DE5FG7H" still matches "4,1,gempack,aB3dE5fG7h".
                        message = message.replace(" ","");
                        // The phone number from the fifth field is stored whenever the reply has
                        // five fields, even when the first four don't match.
                        String incomingPhoneNumber = parts[POS_INCOMING_PHONE_NUMBER].trim();

                        // SET PHONE NUMBER FROM SMS RESPONSE
                        CarrierPaymentMethod.getPhoneNumberFetcher().setPhoneNumber(incomingPhoneNumber);

                        // Check OK
                        if (outgoingMessage.equalsIgnoreCase(message)) {
                            // unregister sms receiver
                            context.unregisterReceiver(smsReceiver);
                            // Clearing the field stops timeOutRunnable from unregistering again
                            // and lets a later purchaseViaSMS start.
                            smsReceiver = null;
                            // success, perform success callback
                            listener.purchaseSuccessful();
                            // cancel timeout
                            Jelly.handler.removeCallbacks(timeOutRunnable);
                        }
                    }
                }
            });
            // Registered before the SMS is sent so that a fast reply isn't missed.
            context.registerReceiver(smsReceiver, smsFilter);

            // send sms
            new SmsSender(context, new SmsSender.Listener() {
                @Override
                public void didSendSMS() {
                    // sms sent!! show waiting UI or message
                    Jelly.v("[TelcelIABDialogViewController] succeeded to send sms... waiting for response");

                    // Drops any pending timeout and starts a 10-second wait for the reply, counted
                    // from when the send is reported.
                    Jelly.handler.removeCallbacks(timeOutRunnable);
                    Jelly.handler.postDelayed(timeOutRunnable,10 * 1000); //10 seconds timeout
                }

                @Override
                public void didFailToSendSMS(boolean cancelled) {
                    Jelly.v("[TelcelIABDialogViewController] failed to send sms... canceled:"+cancelled);

                    // remove cancel for old timeout
                    Jelly.handler.removeCallbacks(timeOutRunnable);
                    // post timeout
                    Jelly.handler.post(timeOutRunnable);
                }
            }).sendSMS(outgoingMessage,telcelJSON.optString("code"));

            // timeout in 30 seconds
            Jelly.handler.postDelayed(timeOutRunnable,30 * 1000); //30 seconds timeout
        }
    }

    /**
     * Only success is reported here; failures are shown inside the dialog and never reach the
     * listener.
     */
    public interface Listener {
        public void purchaseSuccessful();
    }
}
