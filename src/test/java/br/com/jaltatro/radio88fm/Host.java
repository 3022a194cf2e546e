package br.com.jaltatro.radio88fm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import br.com.jaltatro.sdk.PlayerService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays Android's part for the tests and Start: launches HomeActivity with PlayerService bound and
 * started as the system joins them, and keeps each call that the page gets.
 */
public class Host {

    public final HomeApplication application = (HomeApplication) RuntimeEnvironment.getApplication();
    public final PlayerService player = Robolectric.setupService(PlayerService.class);
    public final ActivityController<HomeActivity> controller;
    public final HomeActivity activity;
    public final List<String> pageCalls = new ArrayList<>();
    private final ShadowWebView mWebView;

    public Host() {
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PlayerService.class), player.onBind(null));
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        mWebView = shadowOf((WebView) activity.findViewById(R.id.webview));
        pageCalls.add(mWebView.getLastLoadedUrl());
        player.onStartCommand(shadowOf(application).getNextStartedService(), 0, 1);
        shadowOf(application).clearStartedServices();
        run();
    }

    /** Runs what is due on the main thread, keeping each new page call. */
    public void run() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = mWebView.getLastLoadedUrl();
            if (!url.equals(pageCalls.get(pageCalls.size() - 1))) {
                pageCalls.add(url);
            }
        }
    }

    /**
     * The person grants the location that the activity asked for, the device having this fix;
     * returns the address lookup that the activity then starts.
     */
    public Intent grantLocation(Location location) {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        return shadowOf(application).getNextStartedService();
    }

    /**
     * Runs the main thread, its clock keeping pace with real time, until the condition holds, for
     * 15 seconds at most.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            run();
        }
    }

    /**
     * The geocoding backend with one known address: Robolectric's own Geocoder shadow keeps its
     * addresses per Geocoder, out of reach of the one that FetchAddressIntentService makes.
     */
    @Implements(Geocoder.class)
    public static class KnownAddress {

        public static Address address;

        /** Makes the known address one in Belo Horizonte, on the given street. */
        public static void set(String street) {
            address = new Address(new Locale("pt", "BR"));
            address.setAddressLine(0, street);
            address.setAddressLine(1, "Belo Horizonte - MG");
            address.setLocality("Belo Horizonte");
            address.setPostalCode("30130-000");
            address.setCountryCode("BR");
            address.setLatitude(-19.92);
            address.setLongitude(-43.94);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
        }
    }
}
