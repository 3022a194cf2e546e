/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt here): it loads as
 * AdRequest says, and show() opens the ad, then closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = AdRequest.hasAd(mAdUnitId);
        AdRequest.load(mAdUnitId, mAdListener);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        mAdListener.onAdOpened();
        mAdListener.onAdClosed();
    }
}
