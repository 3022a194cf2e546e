package br.com.jaltatro.radio88fm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import br.com.jaltatro.sdk.FetchAddressIntentService;
import br.com.jaltatro.sdk.JaltatroFirebaseInstanceIdService;
import br.com.jaltatro.servers.BrokerServer;
import br.com.jaltatro.servers.RadioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, Robolectric, with the broker and radio stand-ins on this machine and
 * a device location granted; presses Play, then Stop, and prints what the page is told, what the
 * broker gets, the notification and the ads. Not a test: run it with mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.KnownAddress.class)
public class Start {

    private Host mHost;
    private int mPrinted;

    private void watch(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        mHost.waitFor(() -> {
            while (mPrinted < mHost.pageCalls.size()) {
                System.out.println("page: " + mHost.pageCalls.get(mPrinted++));
            }
            return System.currentTimeMillis() >= end;
        });
    }

    private void print(String what, int view) {
        System.out.println(what + (mHost.activity.findViewById(view).getVisibility() == View.VISIBLE ? " shown" : " hidden"));
    }

    @Test
    public void run() throws Exception {
        Host.KnownAddress.set("Avenida Afonso Pena, 1212");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5d1b2c3a4e6f7081");

        try (BrokerServer broker = new BrokerServer(RuntimeEnvironment.getApplication().getString(R.string.app_broker_url))) {
            mHost = new Host();
            print("ad progress overlay", R.id.ad_progressbar_container);
            System.out.println("broker got: " + broker.paths.poll(5, SECONDS));
            // The system starts this service when the push token is refreshed.
            Robolectric.buildService(JaltatroFirebaseInstanceIdService.class).create().startCommand(0, 1);
            System.out.println("broker got: " + broker.paths.poll(5, SECONDS));

            // The person grants the location that the activity asked for; the device has a fix.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(-19.93);
            location.setLongitude(-43.94);
            Robolectric.buildService(FetchAddressIntentService.class, mHost.grantLocation(location)).create().startCommand(0, 1);
            watch(1000);

            try (RadioServer radio = new RadioServer(mHost.application.getJSONDatabyKey("stream_url"),
                    "Artist - Song (Live)", "Other Artist - Other Song")) {
                System.out.println("Play");
                mHost.activity.play();
                watch(8000);
                NotificationManager notifications = (NotificationManager) mHost.application.getSystemService(Context.NOTIFICATION_SERVICE);
                System.out.println("notification: " + shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
                print("ad progress overlay", R.id.ad_progressbar_container);
                print("banner", R.id.banner);
                System.out.println("Stop");
                mHost.activity.stop();
                watch(1000);
                System.out.println("notifications: " + shadowOf(notifications).getAllNotifications().size());
            }
            mHost.controller.pause().stop().destroy();
        }
    }
}
