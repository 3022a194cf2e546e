/*
 * Stand-in for Google Mobile Ads' banner (an ad service, not rebuilt here): a plain view that
 * loads as AdRequest says.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.load(mAdUnitId, mAdListener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
