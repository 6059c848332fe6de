/*
 * Loads and shows AdMob search banners and interstitials for the shared ad framework. Each loadAd
 * call creates a fresh view or interstitial using the unit id last passed to setCurrentAdUnitId.
 * When AdMob reports the ad loaded, its listener records it as the pending ad and notifies the
 * caller. showAd consumes that pending ad by attaching or showing it and then clearing the
 * reference, so each successful load gives at most one show. Every banner created stays listed so
 * that lifecycle calls can pause, resume or destroy all of them.
 */
package com.obroria.jelly.ads.providers;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;
import com.obroria.ads.AdType;
import com.obroria.ads.AdsProvider;

import java.util.ArrayList;

public class AdMobAdsProvider extends AdsProvider {

    /**
     * Holds every banner view created by loadAd, shown or not, until unloadAd(BANNER) destroys
     * them and empties the list.
     */
    private ArrayList<SearchAdView> bannerAdViews = new ArrayList<>();
    /**
     * The most recently loaded banner not yet shown; null after showAd or unloadAd.
     */
    private SearchAdView loadedBannerAdView;
    private InterstitialAd loadedInterstitialAd;
    /**
     * Read when each ad object is created, so it must be set before loadAd; changing it later does
     * not affect requests already made.
     */
    private String currentAdUnitId;

    public void setCurrentAdUnitId(String adUnitId) {
        this.currentAdUnitId = adUnitId;
    }

    @Override
    public void onResume() {
        super.onResume();

        for(SearchAdView bannerAdView : bannerAdViews) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for(SearchAdView bannerAdView : bannerAdViews) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys all banner views and detaches them from their containers, not just the one
        // currently pending.
        unloadAd(AdType.BANNER);
    }

    @Override
    public void loadAd(AdType adType, final LoadListener loadListener)
    {
        if(adType == AdType.BANNER)
        {
            final SearchAdView bannerAdView = new SearchAdView(context);
            // Listed before the request starts, so the view is paused, resumed and destroyed even
            // if its load never completes.
            bannerAdViews.add(bannerAdView);
            bannerAdView.setAdUnitId(currentAdUnitId);
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // If several loads overlap, whichever finishes last becomes the pending
                    // banner.
                    loadedBannerAdView = bannerAdView;
                    if(loadListener != null) {
                        loadListener.didLoadAd(AdMobAdsProvider.this);
                    }
                }
            });

            // Banners use a search ad request with the fixed query "social".
            bannerAdView.loadAd(new SearchAdRequest.Builder()
                    .addTestDevice("939A32FE98208BE1B90285B8D503B183")
                    .setQuery("social")
                    .build());
        }

        if(adType == AdType.INTERSTITIAL)
        {
            final InterstitialAd interstitialAd = new InterstitialAd(context);

            interstitialAd.setAdUnitId(currentAdUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Like banners, the interstitial only becomes showable once its load callback
                    // fires.
                    loadedInterstitialAd = interstitialAd;
                    if(loadListener != null) {
                        loadListener.didLoadAd(AdMobAdsProvider.this);
                    }
                }
            });

            interstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice("939A32FE98208BE1B90285B8D503B183")
                    .build());
        }
    }

    @Override
    public void unloadAd(AdType adType)
    {
        if(adType == AdType.BANNER)
        {
            for(SearchAdView bannerAdView : bannerAdViews) {
                ViewGroup parent = (ViewGroup)bannerAdView.getParent();
                bannerAdView.setAdListener(null);
                bannerAdView.destroy();
                // The ad view is removed and the container hidden; showAd makes it visible again.
                if(parent != null) {
                    parent.removeView(bannerAdView);
                    parent.setVisibility(View.GONE);
                }
            }
            bannerAdViews.clear();
            loadedBannerAdView = null;
        }

        if(adType == AdType.INTERSTITIAL)
        {
            // An interstitial has no view to detach, so dropping the reference is enough.
            loadedInterstitialAd = null;
        }
    }

    @Override
    public boolean hasLoadedAd(AdType adType) {
        return (adType == AdType.BANNER && loadedBannerAdView != null) ||
               (adType == AdType.INTERSTITIAL && loadedInterstitialAd != null);
    }

    @Override
    public void showAd(AdType adType, ViewGroup callerView)
    {
        // The getParent() check keeps a view that is already in a container from being added
        // again, which Android's addView rejects for a view that has a parent.
        if(adType == AdType.BANNER && loadedBannerAdView != null && loadedBannerAdView.getParent() == null)
        {
            callerView.addView(loadedBannerAdView);
            // Cleared after attaching, so a further show needs a new load; the view itself stays
            // in bannerAdViews for lifecycle handling.
            loadedBannerAdView = null;
            callerView.setVisibility(View.VISIBLE);
        }
        else if(adType == AdType.INTERSTITIAL && loadedInterstitialAd != null)
        {
            loadedInterstitialAd.show();
            loadedInterstitialAd = null;
        }
    }

    @Override
    public boolean canShowAdType(AdType adType)
    {
        return true;
    }

    @Override
    public String getName() {
        return "admob";
    }
}
