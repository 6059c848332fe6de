/*
 * Sets up advertising once and keeps ads away from subscribers. setup registers a single AdMob
 * provider with the manager returned by Jelly.adsManager(). When the app config names an
 * "ads_providers_url", it then fetches JSON from that URL through RemoteJSONUpdater, cached in the
 * private "ads_providers" preferences, and passes the result to loadWeights. loadAd and showAd
 * defer to the base class only while the store manager reports no subscription, so a subscribed
 * user gets neither loads nor shows.
 */
package com.obroria.jelly.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.obroria.ads.AdType;
import com.obroria.ads.AdsProvider;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.ads.providers.AdMobAdsProvider;
import com.obroria.util.remoteupdaters.RemoteJSONUpdater;

import java.util.ArrayList;

public class AdsManager extends com.obroria.ads.AdsManager {

    private boolean isSetup = false;

    public void setup(Context context)
    {
        if(isSetup)
            return;

        // The flag is set before any work, so a second call returns at once even while the remote
        // fetch is still running.
        isSetup = true;

        ArrayList<AdsProvider> adsProviders = new ArrayList<>();
        adsProviders.add(new AdMobAdsProvider());

        Jelly.adsManager().setAdsProviders(adsProviders);

        String url = Jelly.config().getJSON().optString("ads_providers_url");

        if (url != null && !url.isEmpty() && !adsProviders.isEmpty()) {
            new RemoteJSONUpdater().update(context, url, context.getSharedPreferences("ads_providers", Context.MODE_PRIVATE), new RemoteJSONUpdater.Listener() {
                @Override
                public void didUpdateJSON(RemoteJSONUpdater updater) {
                    Jelly.adsManager().loadWeights(updater.getJSON());
                }
            });
        }
    }

    public void loadAd(AdType adType, AdsProvider.LoadListener loadListener)
    {
        if(!Jelly.storeManager().isSubscribed())
        {
            super.loadAd(adType, loadListener);
        }
    }

    public void showAd(AdType adType, ViewGroup callerView)
    {
        if(!Jelly.storeManager().isSubscribed())
        {
            super.showAd(adType, callerView);
        }
    }
}
