/*
 * Base for payment methods tied to a mobile carrier. A method becomes available only when the
 * shared CarrierDetailsFetcher reports a carrier equal to getCarrierName(), ignoring case.
 * onCreate creates the shared carrier and phone-number fetchers on first use. It then either reads
 * a finished carrier result at once or subscribes and starts the fetch.
 */
package com.obroria.jelly.store.paymentmethod;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class CarrierPaymentMethod implements PaymentMethod, CarrierDetailsFetcher.Observer {

	/**
	 * Static, so both fetchers are shared by every carrier method. They are built with the
	 * application context of the first onCreate.
	 */
	protected static CarrierDetailsFetcher carrierDetailsFetcher;
	protected static PhoneNumberFetcher phoneNumberFetcher;
	protected Context context;
	protected boolean isAvailable;

	public abstract String getAppId();

	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		this.context = context;

		if (carrierDetailsFetcher == null) carrierDetailsFetcher = new CarrierDetailsFetcher(context.getApplicationContext());
		if (carrierDetailsFetcher.isDone()) carrierDetailsFetcherDone();
		else {
			// Subscribing before starting the fetch matters, because the TelephonyManager path can
			// report synchronously inside fetchCarrierDetials. If a fetch is already in flight,
			// the call does nothing and this method still hears the later report.
			carrierDetailsFetcher.subscribe(this);
			carrierDetailsFetcher.fetchCarrierDetials();
		}

		if (phoneNumberFetcher == null) {
			phoneNumberFetcher = new PhoneNumberFetcher(context.getApplicationContext());
			phoneNumberFetcher.fetchPhone();
		}
	}

	@Override
	public void onResume(Context context) {
		this.context = context;
	}

	@Override
	public void carrierDetailsFetcherDone() {
		isAvailable = carrierDetailsFetcher.getCarrier().equalsIgnoreCase(getCarrierName());
	}

	@Override
	public boolean isProductAvailable(String sku, JSONObject prices) {
		// Also requires the prices JSON to hold a non-null entry keyed by getCarrierName(). A
		// missing key counts as null and makes the product unavailable.
		return isAvailable && !prices.isNull(getCarrierName());
	}
	
	public static CarrierDetailsFetcher getCarrierDetailsFetcher() {
		return carrierDetailsFetcher;
	}
	
	public static PhoneNumberFetcher getPhoneNumberFetcher() {
		return phoneNumberFetcher;
	}
	
	public abstract String getCarrierName();

	public abstract String getTelcomId();

}
