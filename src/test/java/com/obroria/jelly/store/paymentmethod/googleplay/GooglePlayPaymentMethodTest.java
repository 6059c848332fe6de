/*
 * Follows GooglePlayPaymentMethod's answer for one monthly subscription SKU as its inventory
 * changes. The answer is undetermined before any inventory and unsubscribed after an empty one. It
 * becomes subscribed after an inventory holding a purchase of that SKU, which also adds 10
 * credits. The test feeds each inventory straight to onQueryInventoryFinished and reads the answer
 * back through checkSubscriptionStatus.
 */
package com.obroria.jelly.store.paymentmethod.googleplay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPaymentMethodTest {

    private static final String SKU = "com.obroria.jelly.subscription.1month";

    /**
     * Written by the listener in check and returned from there.
     */
    private PaymentMethod.ItemSubscriptionStatus status;

    private PaymentMethod.ItemSubscriptionStatus check(GooglePlayPaymentMethod method) {
        method.checkSubscriptionStatus(SKU, new PaymentMethod.SubscriptionStatusListener() {
            @Override
            public void subscriptionVerificationDone(String sku, PaymentMethod.ItemSubscriptionStatus s) {
                status = s;
            }
        });
        // Returns immediately, so it relies on the listener having been called synchronously.
        // Otherwise the previous value, or null, comes back.
        return status;
    }

    @Test
    public void subscriptionStateFollowsTheInventory() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Jelly.currentContext = activity;
        GooglePlayPaymentMethod method = new GooglePlayPaymentMethod();
        method.setActivity(activity);

        // No inventory loaded yet: nothing can be said.
        assertEquals(PaymentMethod.ItemSubscriptionStatus.UNDETERMINED, check(method));

        // The billing stand-in's inventory owns nothing.
        method.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"), new Inventory());
        assertEquals(PaymentMethod.ItemSubscriptionStatus.UNSUBSCRIBED, check(method));

        // Test code only: an inventory that owns the subscription, which also brings the week's credits.
        int credits = Jelly.creditsManager().getAvailableCredts();
        Inventory owned = new Inventory();
        // A subscription-type purchase whose JSON names this SKU.
        owned.addPurchase(new Purchase(IabHelper.ITEM_TYPE_SUBS, "{\"productId\":\"" + SKU + "\",\"orderId\":\"test\"}"));
        method.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"), owned);
        assertEquals(PaymentMethod.ItemSubscriptionStatus.SUBSCRIBED, check(method));
        // Seeing the owned subscription adds 10 credits to the earlier balance; for example, 0
        // becomes 10.
        assertEquals(credits + 10, Jelly.creditsManager().getAvailableCredts());
    }
}
