// Stand-in for the Google Mobile Ads (AdMob) InterstitialAd: loading finds no ad (see AdRequest),
// and showing shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.noFill(adListener);
    }

    public void show() {
    }
}
