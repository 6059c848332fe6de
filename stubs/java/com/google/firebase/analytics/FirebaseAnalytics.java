// Stand-in for Firebase Analytics: records events and user properties in the log only; nothing
// is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Firebase also keeps this setting across app launches; here it lasts only this process.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (enabled) Log.i(TAG, "user property " + name + "=" + value);
    }

    /**
     * Firebase validates event names and parameters; this stub logs any name unchecked.
     */
    public void logEvent(String name, Bundle params) {
        if (enabled) Log.i(TAG, name + " " + params);
    }

    public static class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String COUPON = "coupon";
        public static final String CURRENCY = "currency";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String SHIPPING = "shipping";
        public static final String TAX = "tax";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }
}
