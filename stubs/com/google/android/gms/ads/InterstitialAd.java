// Stand-in for the Google Mobile Ads interstitial: it loads when asked, and showing it closes it at
// once through its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Loads at once with no onAdLoaded call, unlike the SDK, which loads over the network
        // first.
        loaded = true;
    }

    /** Shows the loaded ad, which closes at once. */
    public void show() {
        loaded = false;
        if (adListener != null) adListener.onAdClosed();
    }
}
