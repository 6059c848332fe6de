/*
 * Carrier payment method that decides which items are offered and runs purchases through dialogs.
 * purchase hands subscription-only requests to TelcelSubsDialogHelper. Other purchases inflate the
 * purchase dialog and let TelcelIABDialogViewController run it, reporting success to the caller's
 * PaymentListener. Subscription checks go to TelcelSubscriptionChecker, and the status stored by
 * setSubscriptionStatus decides which prices count in isProductAvailable and which buy path the
 * dialog uses. The class also supplies the fixed ids and random tokens placed in requests and SMS
 * messages.
 */
package com.obroria.jelly.store.paymentmethod.telcel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.CarrierPaymentMethod;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

public class TelcelPaymentMethod extends CarrierPaymentMethod {

    /**
     * Null until setSubscriptionStatus is called; the checks in this class and in the dialog treat
     * null like not subscribed.
     */
    private ItemSubscriptionStatus subscriptionStatus;
    /**
     * Source of every character drawn by generateRandomCode.
     */
    private Random random = new SecureRandom();

    @Override
    public boolean isProductAvailable(String sku, JSONObject featureJSON) {

        // When isCarrier is true, every SKU is offered without the inherited check or any price
        // check.
        boolean isCarrier = TelcelSubsDialogHelper.isCarrier(context);

        if (isCarrier) {
            return true;
        }else {
            // check sku available in carrier payment method
            boolean skuAvailable = super.isProductAvailable(sku, featureJSON);

            if (!skuAvailable) {
                return false;
            } else {
                // check item
                JSONObject itemJSON = featureJSON.optJSONObject("telcel");

                if (itemJSON == null) {
                    // item not available in this payment method
                    return false;

                } else {
                    // check price
                    if ((subscriptionStatus == ItemSubscriptionStatus.SUBSCRIBED &&
                            !itemJSON.isNull("subscribed_price")) || !itemJSON.isNull("code")) {
                        // Item has OK Price
                        return true;
                    } else {
                        // Item has no price
                        // TODO allow has credits option
                        return false;
                    }
                }
            }
        }
    }
    @Override
    public void purchase(final StoreItem item, String paymentMethodName, boolean subscriptionOnly, final PaymentListener paymentListener) {

        // Logged on every purchase attempt, before either dialog is shown.
        Jelly.analyticsTracker().trackEvent("transaction", "use_telcel", paymentMethodName, 0, null);

        if (subscriptionOnly) {
            // show subscribe dialog
            String subscriptionTelcelSid = TelcelSubsDialogHelper.isCarrier(context) ?
                    Jelly.storeManager().getProductsJSON().optString("source_id_plus", "11343") :
                    Jelly.storeManager().getProductsJSON().optString("source_id_store", "11343");
            TelcelSubsDialogHelper helper = new TelcelSubsDialogHelper(context, this);
            // Whatever SKU and success flag the helper passes in, the caller receives the item's
            // own SKU and true.
            helper.presentSubscriptionDialog(item, new PaymentListener() {
                @Override
                public void purchaseProcessDone(String sku, boolean success) {
                    paymentListener.purchaseProcessDone(item.getSKU(),true);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // close store if carrier && dialog is for subscription only
                    if (context instanceof Activity && TelcelSubsDialogHelper.isCarrier(context)){
                        ((Activity) context).finish();
                    }
                }
            });
        } else {
            // show dialog
            final ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.telcel_iap_dialog, null);
            TelcelIABDialogViewController controller = new TelcelIABDialogViewController(context, this, dialogView, item);

            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setView(dialogView);
            // The dialog is shown before the listener is set. On success the listener dismisses
            // the dialog and reports the item's SKU; closing the dialog otherwise reports nothing
            // to the caller.
            final AlertDialog dialog = b.show();
            controller.setListener(new TelcelIABDialogViewController.Listener() {
                @Override
                public void purchaseSuccessful() {
                    dialog.dismiss();
                    paymentListener.purchaseProcessDone(item.getSKU(), true);
                }
            });
        }
    }

    @Override
    public void checkSubscriptionStatus(String sku, SubscriptionStatusListener listener) {
        // A new checker is built for each call and given this instance along with the listener and
        // SKU.
        new TelcelSubscriptionChecker(context, this, listener, sku).checkSubscription();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public int getChoosePaymentMethodLayout() {
        return R.layout.choose_payment_method_telcel;
    }

    @Override
    public String getCarrierName() {
        return "telcel";
    }

    @Override
    public String getTelcomId() {
        return "1"; // 1 Telcel
    }

    @Override
    public String getAppId() {
        return "4"; // 4 Telcel
    }

    /**
     * Each of the length characters is drawn uniformly from 62 letters and digits, so length 10
     * gives 62^10 possible tokens. Length 0 returns an empty string, and a negative length throws
     * NegativeArraySizeException.
     */
    public String generateRandomCode(int length) {
        int LENGTH = length;
        char[] token = new char[LENGTH];
        String availableCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        for (int i = 0; i < LENGTH; ++i) {
            token[i] = availableCharacters.charAt(random.nextInt(availableCharacters.length()));
        }
        return new String(token);
    }

    /**
     * The listener hears the new status before TelcelSubsDialogHelper is told about it.
     */
    public void setSubscriptionStatus(ItemSubscriptionStatus status, SubscriptionStatusListener listener, String sku) {

        // set new status
        this.subscriptionStatus = status;

        // send callback
        listener.subscriptionVerificationDone(sku, status);

        // request store to check what was subscribed
        TelcelSubsDialogHelper.setSubscriptionStatus(context, status);
    }

    /**
     * Same as the overload above, but with no listener callback.
     */
    public void setSubscriptionStatus(ItemSubscriptionStatus status) {

        // set new status
        this.subscriptionStatus = status;

        // request store to check what was subscribed
        TelcelSubsDialogHelper.setSubscriptionStatus(context, status);
    }

    public ItemSubscriptionStatus getSubscriptionStatus() {
        return this.subscriptionStatus;
    }
}
