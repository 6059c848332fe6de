/*
 * Subscription products whose purchased state is cached in the private "subscriptions"
 * preferences, keyed by SKU. checkSubscriptionStatus queries every given payment method, and
 * subscriptionVerificationDone merges their replies. A SUBSCRIBED reply settles the result at
 * once, UNDETERMINED outranks UNSUBSCRIBED, and UNSUBSCRIBED is accepted only once every method
 * has replied. A changed result is saved, then passed to subscriptionStatusUpdated and the
 * observers. A check requested while one is running is held and rerun when the last reply arrives.
 */
package com.obroria.jelly.store.item;

import android.content.Context;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;

import java.util.List;

public abstract class SubscriptionStoreItem extends StoreItem implements
        PaymentMethod.SubscriptionStatusListener{

    public static final String SUBSCRIPTIONS = "subscriptions";

    private PaymentMethod.ItemSubscriptionStatus currentSubscriptionCheckStatus;
    private int currentSubscriptionCheckCount;
    private List<PaymentMethod> pendingCheckSubscriptionStatusPaymentMethods;

    private boolean isSubscriptionPurchased = true;
    protected Context context;

    protected SubscriptionStoreItem(Context context) {
        super();
        this.context = context;

        // getSKU is a subclass override that runs here before the subclass constructor body, so it
        // may still return null. A missing context or SKU, or a failed read, counts as not
        // purchased.
        if (context != null && this.getSKU() != null) {

            try {
                isSubscriptionPurchased = context.getSharedPreferences(SUBSCRIPTIONS, Context.MODE_PRIVATE)
                        .getBoolean(this.getSKU(), false);

            } catch (Exception ex) {
                isSubscriptionPurchased = false;
            }
        } else {
            isSubscriptionPurchased = false;
        }
    }

    protected void loadSubscription() {
        if(context!=null) {
            isSubscriptionPurchased = context.getSharedPreferences(SUBSCRIPTIONS, Context.MODE_PRIVATE)
                    .getBoolean(this.getSKU(), false);
        } else {
            isSubscriptionPurchased =false;
        }
    }



    public abstract void subscriptionStatusUpdated();

    @Override
    public void buyWithPaymentMethod(PaymentMethod method) {
        method.purchase(this, getSKU(), true, this);
    }

    public void checkSubscriptionStatus(List<PaymentMethod> paymentMethods) {
        Jelly.v("[SubscriptionStoreItem] checking subscription status");

        // The count is the number of replies still awaited, and zero means no check is running. An
        // empty list sends no requests and leaves the saved state unchanged.
        if (currentSubscriptionCheckCount == 0) {
            this.pendingCheckSubscriptionStatusPaymentMethods = null;

            currentSubscriptionCheckStatus = PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED;
            currentSubscriptionCheckCount = paymentMethods.size();

            for (PaymentMethod paymentMethod : paymentMethods) {
                paymentMethod.checkSubscriptionStatus(getSKU(), this);
            }
        }
        else {
            // Only the latest list is kept; any earlier queued list is replaced.
            this.pendingCheckSubscriptionStatusPaymentMethods = paymentMethods;
            Jelly.d("subscriptioncheking:" + paymentMethods.toString());
        }
    }

    private void setSubscriptionPurchased(boolean subscriptionPurchased) {
        Jelly.d("setSubscriptionPurchased" + subscriptionPurchased);

        // The write, the hook and the observer calls happen only on an actual change, so repeated
        // SUBSCRIBED replies have no effect. apply saves in the background, while the in-memory
        // flag updates immediately.
        if (subscriptionPurchased != isSubscriptionPurchased) {
            Jelly.v("[SubscriptionStoreItem] saving state " + subscriptionPurchased);
            context.getSharedPreferences(SUBSCRIPTIONS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(this.getSKU(), subscriptionPurchased)
                    .apply();
            isSubscriptionPurchased = subscriptionPurchased;

            subscriptionStatusUpdated();

            reportUpdateToObservers();
        }
    }

    public boolean isSubscriptionPurchased() {

        Jelly.d("issubscription;"+isSubscriptionPurchased);
        return isSubscriptionPurchased;
    }

    @Override
    public void purchaseProcessDone(String sku, boolean success) {
        Jelly.v("[SubscriptionStoreItem] Purchase process done " + success);

        // The base class logs the result and shows any award before the subscription flag is
        // saved.
        super.purchaseProcessDone(sku, success);

        if (this.getSKU().equals(sku) && success) {
            setSubscriptionPurchased(true);
        }
    }

    @Override
    public void subscriptionVerificationDone(String forItemId, PaymentMethod.ItemSubscriptionStatus status) {
        synchronized (this) {

            Jelly.d("subscriptionVerificationDone");
            // Replies for another SKU still count down the awaited total but do not change the
            // status.
            if (this.getSKU().equals(forItemId)) {
                if (status == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED) {
                    currentSubscriptionCheckStatus = status;
                } else if (status == PaymentMethod.ItemSubscriptionStatus.UNDETERMINED
                        && currentSubscriptionCheckStatus != PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED) {
                    currentSubscriptionCheckStatus = status;
                }
            }

            currentSubscriptionCheckCount -= 1;

            // An UNDETERMINED outcome never saves anything. For example, the replies UNSUBSCRIBED,
            // UNDETERMINED and UNSUBSCRIBED keep the previously saved state.
            if (currentSubscriptionCheckStatus == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED
                    || (currentSubscriptionCheckStatus == PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED
                    && currentSubscriptionCheckCount == 0)) {

                boolean subscribed = currentSubscriptionCheckStatus == PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED;

                setSubscriptionPurchased(subscribed);
            }
            // The queued check runs only after the last reply, so the count is zero and a fresh
            // round starts.
            if (currentSubscriptionCheckCount == 0 && this.pendingCheckSubscriptionStatusPaymentMethods != null) {
                checkSubscriptionStatus(this.pendingCheckSubscriptionStatusPaymentMethods);
            }
        }
    }
}
