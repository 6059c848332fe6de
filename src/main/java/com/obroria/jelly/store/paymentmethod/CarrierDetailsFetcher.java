/*
 * Finds the device's mobile carrier once and notifies subscribed observers when a result is
 * settled. It first asks the TelephonyManager for the network operator name. Only when that yields
 * nothing does it query a remote HTTP service on an AsyncTask, setting the carrier to "telcel" on
 * a matching reply. Whichever path finishes calls reportToObservers, which marks the fetcher done.
 * Observers are held weakly, so they must be kept alive elsewhere to be notified.
 */
package com.obroria.jelly.store.paymentmethod;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.obroria.jelly.Jelly;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CarrierDetailsFetcher {
	
	private static final String IS_CARRIER_URL = "http://carrier-check.example/t/mj/gc.pl";

	public interface Observer {
		public void carrierDetailsFetcherDone();
	}
	
	private Context context;
	private ArrayList<WeakReference<Observer>> observers = new ArrayList<WeakReference<Observer>>();
	private boolean isDone;
	private String carrier;
	
	public CarrierDetailsFetcher(Context context) {
		this.context = context;
	}
	
	public void fetchCarrierDetials() {
		// Setting carrier to "" before fetching makes later calls no-ops, even while the
		// background request is still running. Use isDone, not carrier, to tell whether the result
		// is ready.
		if (carrier == null) {
			carrier = "";

			fetchFromTelephonyManager();

			if (carrier.isEmpty()) fetchFromRingMedia();
		}
	}
	
	public void subscribe(Observer observer) {
		observers.add(new WeakReference<Observer>(observer));
	}
	
	public String getCarrier() {
		return carrier != null ? carrier : "";
	}
	
	public boolean isDone() {
		return isDone;
	}

	private void fetchFromTelephonyManager() {
		try {
			TelephonyManager telPhonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = telPhonyManager.getNetworkOperatorName();

			if (carrierName != null && !carrierName.isEmpty()) {
				carrier = carrierName;
				Jelly.v("[CarrierDetailsFetcher] Detected carrier from telephonymanager " + carrierName);
				reportToObservers();
			}
		} catch (Exception ex) {}
	}

	private void fetchFromRingMedia() {
		new AsyncTask<Void, Void, Void>() {
			// Written on the background thread and read in onPostExecute on the main thread. It
			// stays "" when the request throws, so the carrier then remains "".
			String responseString = "";

			@Override
			protected Void doInBackground(Void... params) {
				try {
					responseString = EntityUtils.toString(FirebasePerfHttpClient.execute(new DefaultHttpClient(), new HttpGet(CarrierDetailsFetcher.IS_CARRIER_URL)).getEntity(), "UTF-8");
				}
				catch (Exception localException) {}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// The service answers "1" when the device is on the Telcel network
				if (responseString.equalsIgnoreCase("1")) carrier = "telcel";

				Jelly.v("[CarrierDetailsFetcher] Detected carrier from carrier-check service " + CarrierDetailsFetcher.this.carrier + " " + responseString);

				reportToObservers();
			}
		}.execute();
	}

	private void reportToObservers() {
		isDone = true;

		// Walks backwards so that removing a cleared weak reference does not shift entries still
		// to be visited.
		for (int i = observers.size() - 1; i >= 0; i--) {
			Observer observer = observers.get(i).get();

			if (observer == null) observers.remove(i);
			else observer.carrierDetailsFetcherDone();
		}
	}

}
