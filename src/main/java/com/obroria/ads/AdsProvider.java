/*
 * Base class that each ad network extends so AdsManager can drive it: lifecycle hooks default to
 * doing nothing except onCreate, which keeps the Context for subclasses. Subclasses implement
 * per-type load, show, unload and loaded checks and supply a name. That name keys the weight read
 * from a JSON object, which AdsManager then sums for its weighted random choice.
 */
package com.obroria.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Providers need to extend this to support standard ad-related operational and management methods
 */
public abstract class AdsProvider {

	/**
	 * Callback handed to loadAd; AdsManager's showAd uses it to retry showing once an ad has
	 * loaded.
	 */
	public interface LoadListener {
		void didLoadAd(AdsProvider adsProvider);
	}

	protected Context context;

	private HashMap<AdType, Integer> weights = new HashMap<AdType, Integer>();

	public void onCreate(Context context) {
		this.context = context;
	}

	public void onDestroy() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean onBackPressed() {
		return false;
	}

	public abstract boolean canShowAdType(AdType adType);

	public abstract void loadAd(AdType adType, LoadListener loadListener);

	public abstract void unloadAd(AdType adType);

	public abstract void showAd(final AdType adType, final ViewGroup container);

	public abstract boolean hasLoadedAd(AdType adType);

	public abstract String getName();

	/**
	 * Looks up this provider's getName() in weightsJson, so {"name": 3} stores 3; a missing key or
	 * a null object stores 0.
	 */
	public void loadWeight(JSONObject weightsJson, AdType adType) {
		weights.put(adType, weightsJson != null ? weightsJson.optInt(getName(), 0) : 0);
	}

	/**
	 * loadWeight must have stored a value for adType first, because the stored Integer is unboxed
	 * here.
	 */
	public int getWeight(AdType adType) {
		return weights.get(adType);
	}

}
