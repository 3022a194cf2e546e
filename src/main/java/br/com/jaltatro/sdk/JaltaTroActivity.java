/*
 * Base activity that places ads around a WebView screen, using ad unit ids from HomeApplication's
 * JSON configuration. createInterstitial loads a full-screen ad. Once it loads, a progress
 * container appears and a one-shot Timer shows the ad five seconds later, unless the activity has
 * been destroyed. When the interstitial fails or closes, createBanner adds a smart banner to the
 * banner layout, and banner events may reload the WebView on older platform versions. The content
 * view must hold the banner and progress views, and mWebView must be set, before these callbacks
 * run.
 */
package br.com.jaltatro.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.jaltatro.radio88fm.HomeApplication;
import br.com.jaltatro.radio88fm.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class JaltaTroActivity extends Activity {

    /**
     * Set in onDestroy and checked by the delayed interstitial task, so it never touches views of
     * a destroyed activity.
     */
    protected boolean mDestroyed = false;
    /**
     * Created by createBanner and cleared by destroyBanner. onResume and onPause forward to it
     * only while it is non-null.
     */
    private AdView mAdView = null;
    private InterstitialAd mInterstitial;
    public HomeApplication mApplication;
    protected WebView mWebView;
    public RelativeLayout mBanner;
    protected LinearLayout mWarning;
    /**
     * One-shot timer for the delayed interstitial. onDestroy cancels it, which drops a show that
     * is still pending.
     */
    protected Timer mTimer;
    protected TimerTask mTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be HomeApplication, which later
        // supplies the ad unit ids.
        mApplication = (HomeApplication)getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }

        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * getBannerId throws when the JSON has no banner id. By then mAdView already holds a new view
     * that is not attached.
     */
    protected final void createBanner() throws Exception {

        mBanner = (RelativeLayout) findViewById(R.id.banner);

        // Create the adView.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(mApplication.getBannerId());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new BannerListener(this));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBanner.addView(mAdView, params);

        // Initiate a generic request to load it with an ad.
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hides the container even when no ad view exists. Destroying, detaching and nulling the view
     * lets onResume and onPause skip it and lets a later createBanner start fresh.
     */
    protected final void destroyBanner() {
        if (mBanner != null) {
            mBanner.setVisibility(View.GONE);

            if (mAdView != null) {
                mAdView.destroy();
                mBanner.removeAllViews();
                mAdView =null;
            }
        }
    }

    /**
     * Throws when the interstitial id is absent. After a successful call, the listener drives the
     * rest: a delayed show after loading, or a banner after a failure or close.
     */
    protected final void createInterstitial() throws Exception {

        // Create the interstitial.
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(mApplication.getInterstitialId());
        mInterstitial.setAdListener(new InterstitialListener(this));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitial.loadAd(adRequest);
    }

    protected final void reloadWebView() {
        // Reloads only on API 17 and below, and only while the banner container is shown on
        // screen. onAdFailedToLoad sets the container GONE first, so isShown is false there and no
        // reload happens. The onAdClosed path can reload.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if ((mBanner!=null) && (mBanner.isShown())) {
                mWebView.reload();
            }
        }
    }

    private class BannerListener extends AdListener {

        /**
         * Debug switch: a toast appears for each ad event only when this is true.
         */
        private boolean mShowToast = false;
        private Context mContext;

        public BannerListener(Context context) {
            mContext = context;
        }

        @Override
        public void onAdLoaded() {
            if (mBanner!=null) {
                // The container is revealed only after an ad has actually loaded.
                mBanner.setVisibility(View.VISIBLE);
            }
            if (mShowToast) {
                Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (mBanner!=null) {
                mBanner.setVisibility(View.GONE);
            }

            String strErrorCode = "";
            // Codes other than the four listed leave the label empty, so the toast reads
            // "onAdFailedToLoad()".
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    strErrorCode = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    strErrorCode = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    strErrorCode = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    strErrorCode = "No fill";
                    break;
            }
            if (mShowToast) {
                Toast.makeText(mContext, String.format("onAdFailedToLoad(%s)", strErrorCode), Toast.LENGTH_SHORT).show();
            }

            reloadWebView();
        }

        @Override
        public void onAdOpened() {
            if (mShowToast) {
                Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAdClosed() {
            if (mShowToast) {
                Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT).show();
            }

            reloadWebView();
        }

        @Override
        public void onAdLeftApplication() {
            if (mShowToast) {
                Toast.makeText(mContext, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class InterstitialListener extends AdListener {

        private boolean mShowToast = false;
        private Context mContext;

        public InterstitialListener(Context context) {
            mContext = context;
        }

        @Override
        public void onAdLoaded() {
            if (mShowToast) {
                Toast.makeText(mContext, "Interstitial->onAdLoaded()", Toast.LENGTH_SHORT).show();
            }

            // Rechecks readiness before the five-second countdown starts.
            if (mInterstitial.isLoaded()) {

                //*** Shows the Ad Loading Progress Bar
                //================================================
                mWarning = (LinearLayout) findViewById(R.id.ad_progressbar_container);
                mWarning.setVisibility(View.VISIBLE);

                //*** Shows the Ad
                //================================================
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on a background thread, which cannot touch views, so the
                        // work moves to the UI thread.
                        JaltaTroActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may be destroyed between scheduling and this run;
                                // in that case the ad is not shown.
                                if (!mDestroyed) {
                                    mWarning.setVisibility(View.GONE);
                                    mInterstitial.show();
                                }
                            }
                        });
                    }
                };

                // With the 5000 ms delay, the progress container stays visible for five seconds
                // before the interstitial appears.
                mTimer.schedule(mTimerTask, 5000);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String strErrorCode = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    strErrorCode = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    strErrorCode = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    strErrorCode = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    strErrorCode = "No fill";
                    break;
            }
            if (mShowToast) {
                Toast.makeText(mContext, String.format("Interstitial->onAdFailedToLoad(%s)", strErrorCode), Toast.LENGTH_SHORT).show();
            }

            try {
                // Falls back to a banner. If the banner id is also missing, the exception is only
                // printed.
                createBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
            if (mShowToast) {
                Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAdClosed() {
            if (mShowToast) {
                Toast.makeText(mContext, "Interstitial->onAdClosed()", Toast.LENGTH_SHORT).show();
            }

            try {
                // A banner takes the place of the closed interstitial.
                createBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (mShowToast) {
                Toast.makeText(mContext, "Interstitial->onAdLeftApplication()", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
