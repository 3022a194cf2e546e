/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a request loads at once,
 * with an ad when an ad unit id is set and with ERROR_CODE_INVALID_REQUEST when it is empty.
 */
package com.google.android.gms.ads;

import android.text.TextUtils;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** An ad unit id that is set gets an ad. */
    static boolean hasAd(String adUnitId) {
        return !TextUtils.isEmpty(adUnitId);
    }

    /** Reports the load to the listener: an ad for a set ad unit id, else an invalid request. */
    static void load(String adUnitId, AdListener listener) {
        if (hasAd(adUnitId)) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
        }
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
