/*
 * Connects the store's payment interface to Google Play in-app billing through an IabHelper.
 * onCreate starts the helper's setup, and a successful setup queries an Inventory covering the
 * SKUs of the store manager's item lists; that cached inventory then answers price, currency and
 * subscription lookups. purchase runs one billing flow at a time, marked by a nonzero request code
 * that onIabPurchaseFinished clears, and the host activity must forward onActivityResult so the
 * helper can finish the flow. Successful purchases are reported to a server through
 * PaymentReporter, tracked for analytics and consumed, while onResume retries pending reports at
 * most once per retry period.
 */
package com.obroria.jelly.store.paymentmethod.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.obroria.campaigntracking.EventsTracker;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.analytics.AnalyticsTracker;
import com.obroria.jelly.browse.JumboTileStoreItem;
import com.obroria.jelly.premium.JellyPlusAlarmReceiver;
import com.obroria.jelly.store.item.StoreItem;
import com.obroria.jelly.store.paymentmethod.PaymentMethod;
import com.obroria.jelly.store.paymentmethod.googleplay.PaymentReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GooglePlayPaymentMethod implements PaymentMethod, IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, 
										IabHelper.OnIabPurchaseFinishedListener {
	
	/**
	 * lastPaymentReportAttemptTime starts at 0, so the first onResume always sends pending
	 * reports.
	 */
	private static final long PENDING_REPORTS_RETRY_PERIOD = 60 * 1000 * 5; // 5 minutes
	
	private IabHelper helper;
	private Activity activity;
	/**
	 * Set only by a successful onIabSetupFinished; it gates activity results, inventory queries
	 * and isProductAvailable.
	 */
	private boolean isIabHelperSetup;
	
	/**
	 * While a query runs, further requests only set inventoryQueryPending, so any number of them
	 * collapse into a single follow-up query.
	 */
	private boolean isQueryingInventory;
	private boolean inventoryQueryPending;
	/**
	 * Null until a query returns an inventory; until then prices are "" or -1 and subscription
	 * checks report UNDETERMINED.
	 */
	private Inventory inventory;
	
	/**
	 * Zero means no purchase flow is in progress; purchase launches nothing while it is nonzero.
	 */
	private int currentRequestCode;
	private String currentRequestType;
	private PaymentListener currentPaymentListener;
	private String currentSKU;
	
	private PaymentReporter paymentReporter;
	private long lastPaymentReportAttemptTime;
	
	/**
	 * Maps billing and IabHelper response codes to names that become the analytics label in
	 * onIabPurchaseFinished.
	 */
	private Map<Integer, String> billingCodes;

	/** An activity that wants to know when a purchase through this method has completed. */
	public interface afterPurchaseListenerActivity {
		/**
		 * Called on the current activity after a successful purchase has been reported to the
		 * payment listener, before the purchase is consumed.
		 */
		void purchaseCompleted();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The helper is built only once; if the context is not an Activity, it uses the activity set
	 * earlier through setActivity. The reporter and code table are rebuilt on every call.
	 */
	public void onCreate(Context context, Bundle savedInstanceState) {
		if(helper == null) {
			if(context instanceof Activity) 
				activity = (Activity) context;
			helper = new IabHelper(activity, getKey());
			// Setup is asynchronous and ends in onIabSetupFinished.
			helper.startSetup(this);
		}
		paymentReporter = new PaymentReporter(context);
				
		billingCodes = new HashMap<Integer, String>();
		billingCodes.put(0, "BILLING_RESPONSE_RESULT_OK");
		billingCodes.put(1, "BILLING_RESPONSE_RESULT_USER_CANCELED");
		billingCodes.put(3, "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
		billingCodes.put(4, "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
		billingCodes.put(5, "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
		billingCodes.put(6, "BILLING_RESPONSE_RESULT_ERROR");
		billingCodes.put(7, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
		billingCodes.put(8, "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
		
		//IabHelper errors
		billingCodes.put(-1000, "IABHELPER_ERROR_BASE");
		billingCodes.put(-1001, "IABHELPER_REMOTE_EXCEPTION");
		billingCodes.put(-1002, "IABHELPER_BAD_RESPONSE");
		billingCodes.put(-1003, "IABHELPER_VERIFICATION_FAILED");
		billingCodes.put(-1004, "IABHELPER_SEND_INTENT_FAILED");
		billingCodes.put(-1005, "IABHELPER_USER_CANCELLED");
		billingCodes.put(-1006, "IABHELPER_UNKNOWN_PURCHASE_RESPONSE");
		billingCodes.put(-1007, "IABHELPER_MISSING_TOKEN");
		billingCodes.put(-1008, "IABHELPER_UNKNOWN_ERROR");
		billingCodes.put(-1009, "IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE");
		billingCodes.put(-1010, "IABHELPER_INVALID_CONSUMPTION");
	}

	public void onDestroy(Context context) {
		// Only the activity that owns the helper disposes it; clearing helper lets a later
		// onCreate build a new one even when dispose throws.
		if(context==activity) {
			if(helper!=null)
			  try {
				  helper.dispose();
			  } catch (IllegalArgumentException e) {
				  e.printStackTrace();
			  }
			helper = null;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before setup has finished, or after disposal, are dropped.
		if(helper != null && isIabHelperSetup) 
			helper.handleActivityResult(requestCode, resultCode, data);	
	}
	
	public void onResume(Context context) {
		if(context instanceof Activity) 
			activity = (Activity) context;
		
		// Throttles the retries: a resume four minutes after the last attempt gives 240000, which
		// is not above 300000, so no reports are sent.
		if(System.currentTimeMillis() - lastPaymentReportAttemptTime > PENDING_REPORTS_RETRY_PERIOD) {
			lastPaymentReportAttemptTime = System.currentTimeMillis();
			paymentReporter.sendPendingReports();
		}
	}
	
	/**
	 * Ignores the product and its parameters.
	 */
	public boolean isProductAvailable(String productName, JSONObject parameters) {
		return isIabHelperSetup;
	}
	
	public void purchase(StoreItem storeItem, String sku, boolean isSubscription, PaymentListener listener) {
		Jelly.v("[AmazonPlayPaymentMethod] purchasing " + sku);
		Jelly.analyticsTracker().trackEvent("transaction", "use_google", sku, 0, null);
		// When a flow is already active, this call launches nothing, but the checkout tracking
		// below still runs.
		if(currentRequestCode == 0) {
			// Gives a code from 0 to 999, which the helper ties to the activity result.
			currentRequestCode = new Random().nextInt(1000);
			currentRequestType = isSubscription? IabHelper.ITEM_TYPE_SUBS: IabHelper.ITEM_TYPE_INAPP;
			currentPaymentListener = listener;
			currentSKU = sku;
			if(isSubscription)
				helper.launchSubscriptionPurchaseFlow(activity, sku, currentRequestCode, this);
			else
				helper.launchPurchaseFlow(activity, sku, currentRequestCode, this);
		}
		
		// Price and currency come from the store item's SKU, not from the sku argument.
		Double priceInUnits = getItemPriceInUnits(storeItem.getSKU());
		Jelly.analyticsTracker().trackAction(storeItem.getProductList(), "checkout", "AmazonPlayPaymentMethod", Jelly.analyticsTracker().createProduct(storeItem.getSKU(), storeItem.getName(), null, null, null, 1, priceInUnits, getCurrency(storeItem.getSKU())));
	}
	
	@Override
	public void checkSubscriptionStatus(String sku, final SubscriptionStatusListener listener) {
		// Decides from the cached inventory only, with no new query.
		ItemSubscriptionStatus status = ItemSubscriptionStatus.UNDETERMINED;
		if(inventory!=null && inventory.getAllOwnedSkus()!=null) {
			if(inventory.getAllOwnedSkus().contains(sku)) 
				status = ItemSubscriptionStatus.SUBSCRIBED;
			else
				status = ItemSubscriptionStatus.UNSUBSCRIBED;
		}
		
		// The listener is told first. Then credits are awarded or their history is cleared, and
		// UNDETERMINED does neither.
		listener.subscriptionVerificationDone(sku, status);
		if(status==ItemSubscriptionStatus.SUBSCRIBED) 
			checkCreditsReward();
		else if(status==ItemSubscriptionStatus.UNSUBSCRIBED) 
			clearCreditsRewardHistory();	
	}
	
	private void checkCreditsReward() {
		// Passes a preference key, a 7-day gap and the weekly credit amount from resources.
		Jelly.creditsManager().awardCreditsIfDateDifference(activity, "last_date_receive_credits", 
									7, activity.getResources().getInteger(R.integer.credits_per_week), true);
	}

	private void clearCreditsRewardHistory() {
		Jelly.v("[AmazonPlayPaymentMethod] clearing credits reward history...");
		// Removes every key in this preference file, and the removal is written asynchronously.
		SharedPreferences prefs = activity.getSharedPreferences("google_play_credits", Context.MODE_PRIVATE);
		prefs.edit()
		.clear()
		.apply();
	}
	
	private static int daysDifference(Date date1, Date date2) {
		// Integer division truncates toward zero: 36 hours gives 1, and an earlier date1 gives a
		// negative count.
		return (int) ((date1.getTime()-date2.getTime())/(1000*60*60*24));
	}
	
	
	/**
	 * A change to the store items triggers a new query, so SKUs that were added get details.
	 */
	public void storeItemsUpdated() { retrieveInventory(); }

	public String getPrice(String sku) {
		if(inventory!=null) {
			SkuDetails details = inventory.getSkuDetails(sku);
			if(details!=null) return details.getPrice();
		}
		return "";
	}
	
	/**
	 * Returns -1 as the sentinel when no details are cached.
	 */
	public long getPriceInMicros(String sku) {
		if(inventory!=null) {
			SkuDetails details = inventory.getSkuDetails(sku);
			if(details!=null) return details.getPriceAmountMicros();
		}
		return -1;
	}
	
	public String getCurrency(String sku) {
		if(inventory!=null) {
			SkuDetails details = inventory.getSkuDetails(sku);
			if(details!=null) return details.getCurrency();
		}
		return "";
	}
	
	// Numeric part of the formatted price, or 0 when it can't be parsed
	private Double getItemPriceInUnits(String sku) {
		return AnalyticsTracker.priceInUnits(getPrice(sku));
	}
	
	private void retrieveInventory() {
		if(!isQueryingInventory) {
			isQueryingInventory = true;
			inventoryQueryPending = false;
			// The query is posted to the UI thread and asks for SKU details as well as purchases.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if(isIabHelperSetup) 
						helper.queryInventoryAsync(true, getSKUs(), GooglePlayPaymentMethod.this);
				}
			});
		}
		else {
			inventoryQueryPending = true;
		}
	}
	
	private List<String> getSKUs() {
		// Collects SKUs from eleven lists in a fixed order and keeps any duplicates.
		List<String> SKUs = new ArrayList<String>();
		for(StoreItem item: Jelly.storeManager().getStoreItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getPlayerItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getPlayerSubscriptionItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getPlayerPremiumItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getVideoCallStoreItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getTileStoreItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getGhostStoreItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getEmailStoreItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getDirectVideoStoreItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getBubbleStoreItems()) SKUs.add(item.getSKU());
		for(StoreItem item: Jelly.storeManager().getDirectMessageStoreItems()) SKUs.add(item.getSKU());
		return SKUs;
	}
	
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// A failed query with a null inventory keeps the previous inventory.
		if(inventory != null) { 
			this.inventory = inventory;
			for(String sku: getSKUs()) 
				Jelly.v(inventory.getSkuDetails(sku) + "");
			// Runs only after the new inventory is stored, so subscription checks see fresh
			// ownership.
			Jelly.storeManager().checkItemSubscriptions();
		}
		isQueryingInventory = false;	
		// Runs the single query that was queued while this one ran.
		if(inventoryQueryPending) retrieveInventory();
	}
	
	public void onIabSetupFinished(IabResult result) {
		if(result.isSuccess()) {
			isIabHelperSetup = true;
			// Registers an in-progress request again with the new helper, using its stored type
			// and this listener.
			if(currentRequestCode != 0) 
				helper.expectPurchaseFinished(currentRequestCode, currentRequestType, this);
			if(inventory == null) retrieveInventory();
			
		}
	}
	
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		Jelly.v("[AmazonPlayPaymentMethod] onIabPurchaseFinished " + result + " " + info);
		// Cleared first so that any outcome allows the next purchase.
		currentRequestCode = 0;
		String errorCode = "und";
		// For example, response 1 becomes "BILLING_RESPONSE_RESULT_USER_CANCELED", and an unmapped
		// response such as 2 stays "und".
		if(billingCodes!=null && billingCodes.get(result.getResponse()) != null)
			errorCode = billingCodes.get(result.getResponse());
		
		Map<String, String> purchaseDetails = new HashMap<String, String>();
		purchaseDetails.put("product", currentSKU);
		Jelly.analyticsTracker().trackEvent("store", "purchase", errorCode, result.getResponse(), purchaseDetails);
		
		if(result.isSuccess()) {
			// Any exception here skips the rest of the block, but the listener is still told of
			// success below.
			try {
				JSONObject report = new JSONObject();
				report.put("type", "register");
				report.put("sku", info.getSku());
				report.put("data", info.getOriginalJson());
				report.put("platform", "android");
				paymentReporter.sendReportAsync(report);
				
				EventsTracker tracker = new EventsTracker(activity);
				tracker.trackEvent("purchaseAwarded", info.getSku());
				
				Double priceInUnits = getItemPriceInUnits(info.getSku());
				Jelly.analyticsTracker().trackTransaction("player", info.getOrderId(), "", priceInUnits, 0.0, 0.0, "", getCurrency(info.getSku()), Jelly.analyticsTracker().createProduct(info.getSku(), info.getSku(), null, null, null, 1, priceInUnits, getCurrency(info.getSku())));
				
				// The duration is read from the SKU, so "plus_1month" gives 30 days.
				JellyPlusAlarmReceiver.setupPlayerTimers(activity, extractDays(info.getSku()));
				JumboTileStoreItem.setJumboTileInServer(activity, extractDays(info.getSku()));
			}
			catch(Exception e) { 
			}
			currentPaymentListener.purchaseProcessDone(currentSKU, true);
			if(activity instanceof afterPurchaseListenerActivity)
				((afterPurchaseListenerActivity) activity).purchaseCompleted();
			
			// Every successful purchase is consumed. For subscriptions it is also added to the
			// cached inventory, so checkSubscriptionStatus treats it as owned before the next
			// query.
			helper.consumeAsync(info, null);
			if(currentRequestType.equals(IabHelper.ITEM_TYPE_SUBS) && inventory!=null) 
				inventory.addPurchase(info); 
		}
		else if(result.getResponse()==IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			// An item that is already owned counts as success and is consumed using the purchase
			// cached in the inventory.
			currentPaymentListener.purchaseProcessDone(currentSKU, true);
			helper.consumeAsync(inventory.getPurchase(currentSKU), null);
		}
		else currentPaymentListener.purchaseProcessDone(currentSKU, false);
	}
	
	public static int extractDays(String value) {
		// Weeks count 7 days each, and a month match replaces the week result: "2week" gives 14,
		// "3month" gives floor(91.2) = 91, and no match gives 0.
		Pattern patternWeek = Pattern.compile("([0-9]+)week");
		Matcher matcherWeek = patternWeek.matcher(value);
		
		int days = 0;
		if(matcherWeek.find()) 
			days = Integer.parseInt(matcherWeek.group(1)) * 7;
		
		Pattern patternMonth = Pattern.compile("([0-9]+)month");
		Matcher matcherMonth = patternMonth.matcher(value);
		if(matcherMonth.find()) 
			days = (int) Math.floor(Integer.parseInt(matcherMonth.group(1)) * 30.4);
		
		return days;
	}
	
	public static int extractMonths(String value) {
		// Returns the first number before "month", so "12month" gives 12; a string without a match
		// gives 0.
		Pattern pattern = Pattern.compile("([0-9]+)month");
		Matcher matcher = pattern.matcher(value);
		
		if(matcher.find()) 
			return Integer.parseInt(matcher.group(1));
		
		return 0;
	}
	
	private String getKey() {
        // The base64 public key string given to the IabHelper constructor.
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

	@Override
	public int getChoosePaymentMethodLayout() {
		// Returns the layout resource for this method's choice screen.
		return R.layout.choose_payment_method_gplay; 
	}
}
