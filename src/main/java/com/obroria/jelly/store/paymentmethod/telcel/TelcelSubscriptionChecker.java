/*
 * Works out whether a phone number is subscribed by running an async credits request and mapping
 * its text reply to a subscription status. That status is handed to the payment method together
 * with the listener and SKU given at construction. Call setPhoneNumber first to use a specific
 * number; otherwise checkSubscription fetches one from the carrier helper.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;

/**
 * Checks if a user is subscribed to telcel or not.
 */
public class TelcelSubscriptionChecker {

    private TelcelPaymentMethod paymentMethod;
    private PaymentMethod.SubscriptionStatusListener subscriptionStatusListener;
    private String sku;

    private String phoneNumber;
    private Context context;
    private String getCreditsResponse;

    public TelcelSubscriptionChecker(Context context, TelcelPaymentMethod paymentMethod,
                                     PaymentMethod.SubscriptionStatusListener listener, String sku) {
        this.paymentMethod = paymentMethod;
        this.subscriptionStatusListener = listener;
        this.sku = sku;
        this.context = context;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void checkSubscription() {
        Jelly.v("[TelcelSubscriptionChecker] checking subscription");
        if (phoneNumber == null) {
            phoneNumber = CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber();
        }

        // An empty number skips the network request and reports unsubscribed at once.
        if (!phoneNumber.isEmpty()) {
            int carrier = TelcelSubsDialogHelper.getCarrier(context);

            TelcelCreditsTask task = new TelcelCreditsTask(context,
                    "geolink", phoneNumber, carrier,
                    new TelcelWSTask.Listener() {
                        @Override
                        public void telcelWsTaskDone(String result) {
                            Jelly.v("[TelcelSubscriptionChecker] get_credits response " + result);
                            // A null reply sets no status, so the listener gets no call for this
                            // check; "-1" or an empty reply means unsubscribed.
                            if (result != null) {
                                if (result.equals("-1") || result.isEmpty()) {
                                    paymentMethod.setSubscriptionStatus(PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED, subscriptionStatusListener, sku);
                                } else {
                                    processResponse(result);
                                }
                            }
                        }
                    });
            task.execute();
        } else {
            paymentMethod.setSubscriptionStatus(PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED, subscriptionStatusListener, sku);
        }
    }

    private void processResponse(String result) {
        try {
            getCreditsResponse = result;
            // Any negative code except -3 means unsubscribed, while zero, positives and -3 mean
            // subscribed: "-2" gives UNSUBSCRIBED, and "-3" or "5" give SUBSCRIBED. A non-numeric
            // reply is only logged and sets no status.
            int status = Integer.parseInt(result);
            if (status < 0 && status != -3) {
                paymentMethod.setSubscriptionStatus(PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED, subscriptionStatusListener, sku);
            } else {
                paymentMethod.setSubscriptionStatus(PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED, subscriptionStatusListener, sku);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    private void resetCredits(int days) {
    }

}
