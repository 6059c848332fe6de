/*
 * Defines the contract each store payment method fulfils. It has lifecycle hooks that take the
 * current Context and a per-SKU availability check against a prices JSON. Purchases and
 * subscription checks answer through the nested listener callbacks, and each method supplies the
 * layout for its chooser row.
 */
package com.obroria.jelly.store.paymentmethod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obroria.jelly.store.item.StoreItem;

import org.json.JSONObject;

public interface PaymentMethod {

	public enum ItemSubscriptionStatus {
		/**
		 * A three-valued result, so callers must handle UNDETERMINED as well as the two definite
		 * answers.
		 */
		SUBSCRIBED, UNSUBSCRIBED, UNDETERMINED
	}

	public interface SubscriptionStatusListener {
		public void subscriptionVerificationDone(String sku, ItemSubscriptionStatus itemSubscriptionStatus);
	}

	public interface PaymentListener {
		public void purchaseProcessDone(String sku, boolean succeeded);
	}

	public void onCreate(Context context, Bundle savedInstanceState);

	public void onResume(Context context);

	public void onDestroy(Context context);

	public boolean isProductAvailable(String sku, JSONObject prices);

	public void purchase(StoreItem item, String sku, boolean isSubscription, PaymentListener paymentListener);

	public void checkSubscriptionStatus(String sku, SubscriptionStatusListener subscriptionStatusListener);

	public int getChoosePaymentMethodLayout();

	public void onActivityResult(int requestCode, int resultCode, Intent data);

}
