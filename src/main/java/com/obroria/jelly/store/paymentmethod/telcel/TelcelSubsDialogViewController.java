/*
 * Holds what the carrier subscription dialog controllers share: the context, the payment method,
 * the store item, the listener and the dialog's view. setView must run before any method that
 * reads the view. It stores the view and then calls adaptView, which subclasses override to fill
 * fields and wire up buttons. prepareSmsReceiver registers a broadcast receiver that reports
 * success once an SMS arrives from the item's carrier short code.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.SmsReceiver;

import org.json.JSONObject;

/**
 * Base of the carrier subscription dialogs: holds the dialog's view, shows and hides its loading
 * view, and listens for the carrier's confirmation SMS (a message from the item's short code).
 */
public abstract class TelcelSubsDialogViewController {

    protected Context context;
    protected TelcelPaymentMethod paymentMethod;
    protected StoreItem storeItem;
    protected TelcelSubsDialogListener listener;
    protected View view;
    protected SmsReceiver smsReceiver;

    public TelcelSubsDialogViewController(Context context, TelcelPaymentMethod paymentMethod, StoreItem item, TelcelSubsDialogListener listener) {
        this.context = context;
        this.paymentMethod = paymentMethod;
        this.storeItem = item;
        this.listener = listener;
    }

    public abstract int getLayout();

    public void setView(ViewGroup view) {
        this.view = view;
        // The view is assigned before adaptView because overrides look up their child views
        // through it.
        adaptView();
    }

    protected void adaptView() {
    }

    protected void prepareSmsReceiver() {
        // The short code comes from the "code" field of the product JSON's "telcel" object; when
        // either is missing it is empty, and then no SMS is ever accepted.
        JSONObject telcelJSON = storeItem.getProductJSON() != null ? storeItem.getProductJSON().optJSONObject("telcel") : null;
        final String shortCode = telcelJSON != null ? telcelJSON.optString("code") : "";

        smsReceiver = new SmsReceiver(new SmsReceiver.Listener() {
            @Override
            public void smsReceived(String sender, String message) {
                Jelly.v("[TelcelSubsDialogViewController] received sms from " + sender);

                // The sender is matched by suffix, so a sender that carries a prefix before the
                // short code still matches. Setting smsReceiver to null right after unregistering
                // means a second matching SMS cannot unregister twice or report success twice.
                if (!shortCode.isEmpty() && sender.endsWith(shortCode) && smsReceiver != null) {
                    context.unregisterReceiver(smsReceiver);
                    smsReceiver = null;
                    listener.subscriptionPurchaseSuccessful();
                }
            }
        });
        context.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    protected void showLoading() {
        View loading = view.findViewById(R.id.telcel_dialog_loading);
        // The null check lets layouts without a loading view use these methods.
        if (loading != null) loading.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        View loading = view.findViewById(R.id.telcel_dialog_loading);
        if (loading != null) loading.setVisibility(View.GONE);
    }

    /**
     * Default for dialogs where the user does not type a number.
     */
    protected String getSubscriptionPhoneNumber() {
        return CarrierPaymentMethod.getPhoneNumberFetcher().getPhoneNumber();
    }
}
