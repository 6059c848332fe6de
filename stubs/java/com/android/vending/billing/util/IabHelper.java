// Stand-in for the Google Play In-app Billing v3 sample helper IabHelper
// (com.android.vending.billing.util), for a device without the Play billing service. It always
// answers unpaid: setup succeeds, an inventory query finds nothing owned, and every purchase flow
// ends unsuccessful. Results are delivered on the main thread, as the service's would be.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private int pendingRequestCode = -1;
    private OnIabPurchaseFinishedListener pendingListener;

    /**
     * Both arguments are ignored here, while the library's helper keeps the context and the public
     * key it verifies purchase signatures with.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Reports success without binding any service or checking for a repeat call, whereas the
     * library's helper throws when it is set up twice.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void dispose() {
        disposed = true;
        pendingListener = null;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(sku, listener);
    }

    /**
     * No purchase screen is started, and the activity and request code are dropped; the library's
     * helper launches the store's purchase intent instead.
     */
    private void launchPurchaseFlow(final String sku, final OnIabPurchaseFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "No billing service sells " + sku + " here."), null);
            }
        });
    }

    /** A flow started before this helper existed ends when its activity result arrives. */
    public void expectPurchaseFinished(int requestCode, String itemType, OnIabPurchaseFinishedListener listener) {
        pendingRequestCode = requestCode;
        pendingListener = listener;
    }

    /** Handles the result of an expected flow: without the service there is no purchase data. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode || pendingListener == null) return false;
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingRequestCode = -1;
        pendingListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "No purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (listener == null) return;
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            public void run() {
                // Callbacks due after dispose are dropped silently, while the library's helper
                // throws from calls made once it is disposed.
                if (!disposed) r.run();
            }
        });
    }
}
