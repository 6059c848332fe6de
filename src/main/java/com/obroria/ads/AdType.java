package com.obroria.ads;

/**
 * Available ad types in a game
 * Currently supported in {@link AdsManager}
 */
public enum AdType {
	/**
	 * Represents a banner ad
	 */
	BANNER,
	/**
	 * Represents an interstitial ad
	 */
	INTERSTITIAL
}
