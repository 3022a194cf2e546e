/*
 * Checks the ad flow after start: the progress overlay shows while the interstitial is pending,
 * then the banner replaces it, and destroying the activity removes the banner's AdView.
 */
package br.com.jaltatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import br.com.jaltatro.radio88fm.Host;
import br.com.jaltatro.radio88fm.R;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void interstitialShowsAfterTheOverlayThenTheBannerUntilDestroy() throws Exception {
        Host host = new Host();
        View overlay = host.activity.findViewById(R.id.ad_progressbar_container);
        View banner = host.activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());

        long start = System.currentTimeMillis();
        host.waitFor(() -> overlay.getVisibility() == View.GONE);
        // The overlay stays for more than 4 seconds of real time before the banner appears.
        assertTrue(System.currentTimeMillis() - start > 4000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(host.activity.mBanner.getChildAt(0) instanceof AdView);

        host.controller.pause().stop().destroy();
        assertEquals(0, host.activity.mBanner.getChildCount());
    }

    @Test
    public void failedInterstitialFallsBackToTheBannerAndAFailedBannerHides() throws Exception {
        Host host = new Host();
        View banner = host.activity.findViewById(R.id.banner);

        // An empty interstitial id falls back to the banner at once; with an empty banner id as
        // well, the banner is hidden.
        host.application.setJSONData("{\"admob_interstitial_android\": \"\", \"admob_banner_android\": \"banner\"}");
        host.activity.createInterstitial();
        assertEquals(View.VISIBLE, banner.getVisibility());

        host.application.setJSONData("{\"admob_interstitial_android\": \"\", \"admob_banner_android\": \"\"}");
        host.activity.createInterstitial();
        assertEquals(View.GONE, banner.getVisibility());
        host.controller.pause().stop().destroy();
    }
}
