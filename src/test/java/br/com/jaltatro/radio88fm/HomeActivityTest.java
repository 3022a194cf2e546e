/*
 * Checks under Robolectric that startup wires the page, its bridge, the configuration and the
 * first status, that bad configuration JSON is rejected, and how the WatchDog's one-shot and
 * looping timers behave.
 */
package br.com.jaltatro.radio88fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import br.com.jaltatro.sdk.Constants;
import br.com.jaltatro.sdk.WatchDog;

import java.time.Duration;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startLoadsThePageWithItsBridgeAndTheConfiguration() throws Exception {
        Host host = new Host();
        WebView webView = (WebView) host.activity.findViewById(R.id.webview);

        // Host records the index load before any main-thread task runs, so it is always the first
        // page call.
        assertEquals(Constants.WEBVIEW_INDEX_FILE, host.pageCalls.get(0));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertSame(host.activity, shadowOf(webView).getJavascriptInterface(Constants.WEBVIEW_JALTATRO_CLASS));
        assertEquals("radio88fm", host.application.getKey());
        assertEquals("http://localhost:18089/stream", host.application.getJSONDatabyKey("stream_url"));
        // The started PlayerService reports IDLE to the page through the activity's Messenger.
        assertEquals("javascript:onStatus(1)", host.pageCalls.get(1));
    }

    @Test
    public void malformedConfigurationKeepsThePreviousAndMissingKeysThrow() throws Exception {
        HomeApplication application = (HomeApplication) RuntimeEnvironment.getApplication();
        // A truncated document throws and leaves the earlier data in place, so getKey still reads
        // "first"; getBannerId throws because that key is absent.
        application.setJSONData("{\"key\": \"first\"}");

        assertThrows(JSONException.class, () -> application.setJSONData("{\"key\": "));
        assertEquals("first", application.getKey());
        assertThrows(JSONException.class, application::getBannerId);
    }

    @Test
    public void watchDogRunsOnceAfterTheDelayOrEveryDelayUntilStoppedHoweverOftenStarted() {
        int[] runs = new int[2];
        WatchDog once = new WatchDog(null, false, 1000) {
            @Override
            protected void onAction() {
                runs[0]++;
            }
        };
        WatchDog loop = new WatchDog(null, true, 1000) {
            @Override
            protected void onAction() {
                runs[1]++;
            }
        };
        // The looping WatchDog is started twice to show that this does not double its schedule.
        once.start();
        loop.start();
        loop.start();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(3500));
        assertEquals(1, runs[0]);
        // In 3500 ms the one-shot runs once and the loop runs 4 times; a second schedule would
        // have doubled the loop count.
        assertEquals(4, runs[1]);

        loop.stop();
        // Restarting and at once stopping the one-shot cancels it, and the stopped loop adds
        // nothing over three more seconds.
        once.start();
        once.stop();
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(1, runs[0]);
        assertEquals(4, runs[1]);
    }
}
