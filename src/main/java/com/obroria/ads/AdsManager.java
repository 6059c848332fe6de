package com.obroria.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds the registered providers three ways: in list order, by name, and per ad type as filtered
 * by canShowAdType. The per-type lists exist only after setAdsProviders, so load, unload and show
 * calls before it fail on a null list.
 */
public class AdsManager {
	private static final Random random = new Random();

	private List<AdsProvider> adsProviders = new ArrayList<AdsProvider>();
	private HashMap<String, AdsProvider> adsProvidersMap = new HashMap<String, AdsProvider>();
	private HashMap<AdType, ArrayList<AdsProvider>> adsProvidersByType = new HashMap<AdType, ArrayList<AdsProvider>>();

	/**
	 * Pass events to each provider
	 */
	public void onCreate(Context context) {
		for (AdsProvider provider : adsProviders) {
			provider.onCreate(context);
		}
	}

	/**
	 * Pass events to each provider
	 */
	public void onDestroy() {
		for (AdsProvider provider : adsProviders) {
			provider.onDestroy();
		}
	}

	/**
	 * Pass events to each provider
	 */
	public void onStart() {
		for (AdsProvider provider : adsProviders) {
			provider.onStart();
		}
	}

	/**
	 * Pass events to each provider
	 */
	public void onStop() {
		for (AdsProvider provider : adsProviders) {
			provider.onStop();
		}
	}

	/**
	 * Pass events to each provider
	 */
	public void onResume() {
		for (AdsProvider provider : adsProviders) {
			provider.onResume();
		}
	}

	/**
	 * Pass events to each provider
	 */
	public void onPause() {
		for (AdsProvider provider : adsProviders) {
			provider.onPause();
		}
	}

	/**
	 * Set up provider data structure. Only the first non-empty list is accepted.
	 */
	public void setAdsProviders(List<AdsProvider> adsProviders) {
		// A later list is ignored once a non-empty one is set. An empty list leaves the size at
		// zero, so the next call is still accepted.
		if (this.adsProviders.size() == 0) {
			this.adsProviders = adsProviders;
			for (AdsProvider provider : adsProviders) {
				// Providers sharing a name keep only the last one in this map, while all of them
				// stay in the list.
				adsProvidersMap.put(provider.getName(), provider);
			}
			setupAdsProvidersByType(AdType.BANNER);
			setupAdsProvidersByType(AdType.INTERSTITIAL);
		}
	}

	/**
	 * Pass on ad weights to each provider
	 */
	public void loadWeights(JSONObject weights) {
		JSONObject bannerWeights = weights.optJSONObject("banner");
		JSONObject interstitialWeights = weights.optJSONObject("interstitial");
		for (AdsProvider provider : adsProviders) {
			provider.loadWeight(bannerWeights, AdType.BANNER);
			provider.loadWeight(interstitialWeights, AdType.INTERSTITIAL);
		}
	}

	/**
	 * Calculate a weighted random choice from registered providers
	 * for an ad of a specific type. Also pass an optional callback.
	 */
	public void loadAd(AdType adType, AdsProvider.LoadListener loadListener) {
		// If any provider already holds an ad of this type, nothing loads and the listener is
		// never called.
		if (currentlyLoadedAdsProvider(adType) == null) {
			ArrayList<AdsProvider> providers = adsProvidersByType.get(adType);
			// Weighted pick: weights 3 and 1 give a total of 4 and an index from 0 to 3. Indexes 0
			// to 2 pick the first provider and 3 picks the second. A weight of 0 is never picked.
			int totalWeight = 0;
			for (AdsProvider provider : providers) {
				totalWeight += provider.getWeight(adType);
			}
			// With no positive weight, nothing loads and the listener is never called. nextInt
			// also rejects a zero bound.
			if (totalWeight > 0) {
				int index = random.nextInt(totalWeight);
				int counter = 0;
				for (AdsProvider provider : providers) {
					counter += provider.getWeight(adType);
					if (counter > index) {
						provider.loadAd(adType, loadListener);
						break;
					}
				}
			}
		}
	}

	/**
	 * Retrieve appropriate providers for the ad type and unload each of them
	 */
	public void unloadAds(AdType adType) {
		ArrayList<AdsProvider> providers = adsProvidersByType.get(adType);
		for (AdsProvider provider : providers) {
			provider.unloadAd(adType);
		}
	}

	/**
	 * Call show on an already-loaded ad. If no ad is loaded, load one and show it once loaded.
	 */
	public void showAd(final AdType adType, final ViewGroup container) {
		AdsProvider provider = currentlyLoadedAdsProvider(adType);
		if (provider != null) {
			provider.showAd(adType, container);
		} else {
			loadAd(adType, new AdsProvider.LoadListener() {
				@Override
				public void didLoadAd(AdsProvider adsProvider) {
					// Relies on hasLoadedAd being true by now; otherwise another weighted load
					// starts.
					showAd(adType, container); /* retry */
				}
			});
		}
	}

	public HashMap<String, AdsProvider> getAdsProvidersMap() {
		return adsProvidersMap;
	}

	private void setupAdsProvidersByType(AdType adType) {
		ArrayList<AdsProvider> providers = new ArrayList<AdsProvider>();
		for (AdsProvider provider : adsProviders) {
			if (provider.canShowAdType(adType)) {
				providers.add(provider);
			}
		}
		adsProvidersByType.put(adType, providers);
	}

	private AdsProvider currentlyLoadedAdsProvider(AdType adType) {
		ArrayList<AdsProvider> providers = adsProvidersByType.get(adType);
		for (AdsProvider provider : providers) {
			if (provider.hasLoadedAd(adType)) {
				return provider;
			}
		}
		return null;
	}

}
