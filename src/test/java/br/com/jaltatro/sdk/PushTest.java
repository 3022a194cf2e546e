/*
 * Checks the push-token flow and the broker command URLs. Refreshing the token runs the
 * instance-id service; once the configuration supplies a key, the refresh saves the Firebase token
 * and subscribes it at the broker. buildCommand places a command between the broker URL and the
 * device's UUID and platform.
 */
package br.com.jaltatro.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import br.com.jaltatro.radio88fm.HomeApplication;
import br.com.jaltatro.radio88fm.R;
import br.com.jaltatro.servers.BrokerServer;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final HomeApplication application = (HomeApplication) RuntimeEnvironment.getApplication();

    private void refreshToken() {
        Robolectric.buildService(JaltatroFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    @Test
    public void tokenRefreshSavesTheTokenAndSubscribesOnceConfigured() throws Exception {
        try (BrokerServer broker = new BrokerServer(application.getString(R.string.app_broker_url))) {
            // Before any configuration the refresh sends nothing, so the first path is the next one.
            refreshToken();
            application.setJSONData("{\"key\": \"app\"}");
            refreshToken();

            String token = FirebaseInstanceId.getInstance().getToken();
            assertEquals(token, application.getFirebaseDeviceToken());
            // For key "app" the broker receives /subscribe/<token>/app/<uuid>/Android.
            assertEquals("/subscribe/" + token + "/app/" + application.getUUID() + "/Android", broker.paths.poll(10, SECONDS));
        }
    }

    @Test
    public void aNewTokenReplacesTheSavedOneAndCommandsNameTheDevice() {
        // Only the last saved token is kept.
        application.saveFirebaseDeviceToken("first");
        application.saveFirebaseDeviceToken("second");
        assertEquals("second", application.getFirebaseDeviceToken());
        // buildCommand("x") yields the broker URL, then "/x/", the UUID and "/Android".
        assertEquals(application.getString(R.string.app_broker_url) + "/x/" + application.getUUID() + "/Android",
                application.buildCommand("x"));
    }
}
