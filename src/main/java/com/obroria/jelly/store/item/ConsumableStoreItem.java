/*
 * Base class for items that are awarded after purchase, with a retry flag for each SKU in the
 * "iap_retry" preferences. A successful purchase sets the flag and calls award(). Subclasses clear
 * the flag through consumeAward() once they have awarded, and retryAwardIfNecessary() calls
 * award() again while the flag is still set.
 */
package com.obroria.jelly.store.item;

import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.jelly.store.paymentmethod.PaymentMethod;

public abstract class ConsumableStoreItem extends StoreItem {
    protected Context context;

    protected ConsumableStoreItem(Context context) {
        this.context = context;
    }

    @Override
    public void buyWithPaymentMethod(PaymentMethod pm) {
        pm.purchase(this, getSKU(), false, this);
    }

    public abstract void award();

    @Override
    public void purchaseProcessDone(String signedData, boolean success) {
        super.purchaseProcessDone(signedData, success);

        // The flag is written before award(), so if awarding does not finish,
        // retryAwardIfNecessary can run it again later.
        if (success) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("iap_retry", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(getSKU(), true).apply();
            award();
        }
    }

    public void retryAwardIfNecessary() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("iap_retry", Context.MODE_PRIVATE);
        boolean shouldAward = sharedPreferences.getBoolean(getSKU(), false);
        if (shouldAward) {
            award();
        }
    }

    /**
     * Subclasses must call this from award(); otherwise every retry would award again.
     */
    protected void consumeAward() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("iap_retry", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(getSKU(), false).apply();
    }
}
