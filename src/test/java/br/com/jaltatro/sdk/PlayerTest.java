/*
 * Runs PlayerService from the activity, or directly, against a local RadioServer or Robolectric's
 * MediaPlayer, and checks the statuses the page receives, the notification and the metadata.
 * statuses() reduces the page calls to a string of status digits. assertStatuses waits until
 * enough digits have arrived and only then compares them, so a test fails on a wrong order rather
 * than on slow timing.
 */
package br.com.jaltatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

import br.com.jaltatro.radio88fm.HomeActivity;
import br.com.jaltatro.radio88fm.Host;
import br.com.jaltatro.servers.RadioServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Host host = new Host();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The statuses that reached the page, in order, a run of one status counted once. */
    private String statuses() {
        StringBuilder statuses = new StringBuilder();
        String last = "";
        for (String call : host.pageCalls) {
            // "javascript:onStatus(" is 20 characters, so charAt(20) is the status digit;
            // "javascript:onStatus(5)" gives '5'. A repeat of the previous status call is skipped.
            if (call.startsWith("javascript:onStatus(") && !call.equals(last)) {
                statuses.append(call.charAt(20));
                last = call;
            }
        }
        return statuses.toString();
    }

    private void assertStatuses(String expected) throws InterruptedException {
        host.waitFor(() -> statuses().length() >= expected.length());
        assertEquals(expected, statuses());
    }

    @Test
    public void playShowsTheTitleUntilStopEndsIt() throws Exception {
        try (RadioServer radio = new RadioServer(host.application.getJSONDatabyKey("stream_url"), "Artist - Song (Live)")) {
            host.activity.play();
            // The test expects the stream title "Artist - Song (Live)" to appear in the
            // notification as "Song - Artist".
            host.waitFor(() -> !notifications().isEmpty()
                    && "Song - Artist".equals(notifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
            Notification foreground = shadowOf(host.player).getLastForegroundNotification();
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());
            assertStatuses("12345");
            // The page gets the title split at the dash, with the spaces kept and " (Live)"
            // removed.
            host.waitFor(() -> host.pageCalls.contains("javascript:onMetadata([\"Artist \",\" Song \"])"));

            host.activity.stop();
            assertStatuses("12345671");
            host.waitFor(() -> notifications().isEmpty());
        }
    }

    @Test
    public void playWhileStoppingIsReplayedOnceStopped() throws Exception {
        try (RadioServer radio = new RadioServer(host.application.getJSONDatabyKey("stream_url"), "Artist - Song")) {
            host.activity.play();
            // Waiting for real playback means the play arrives while the stop is still in
            // progress; it is replayed afterwards as a second 12345.
            host.waitFor(host.player::isPlaying);

            host.activity.stop();
            host.activity.play();
            assertStatuses("123456712345");
        }
    }

    @Test
    public void stopDuringTheDelayedStartEndsTheStop() throws Exception {
        try (RadioServer radio = new RadioServer(host.application.getJSONDatabyKey("stream_url"), "Artist - Song")) {
            host.activity.play();
            // A stop issued before the delayed start begins skips statuses 3 to 5 and gives 12671.
            host.activity.stop();
            assertStatuses("12671");
        }
    }

    @Test
    public void unreadableStreamEndsInError() throws Exception {
        int port;
        // The port is taken from a socket that is then closed, so nothing listens there and
        // playback ends in 871.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        host.player.play("http://localhost:" + port + "/stream");
        assertStatuses("123871");
    }

    @Test
    public void m3u8GoesThroughMediaPlayer() throws Exception {
        String url = "http://localhost:18089/live.m3u8";
        // m3u8 URLs go through MediaPlayer; registering media info makes the shadow accept this
        // source, with a 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        host.application.setJSONData("{\"stream_url\": \"" + url + "\"}");

        host.activity.play();
        assertStatuses("125");
        assertEquals(1, notifications().size());
        host.activity.stop();
        assertStatuses("125671");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void mediaPlayerPlaysAgainAfterABadSourceAnErrorOrTheEnd() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer's shadow in creation order, so players.get(0) is the one left
        // playing after the first good play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // As on a device, a call in the wrong state throws.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        String url = "http://localhost:18089/live.m3u8";
        host.player.play(url);
        // With no media info registered, the source is bad and gives 12871.
        assertStatuses("12871");

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        host.player.play(url);
        assertStatuses("1287125");
        // A server-died error on the playing player adds 871, the same ending as a bad source.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertStatuses("1287125871");
        host.player.play(url);
        assertStatuses("128712587125");
        // With a 1000 ms duration, the playback reaches its end and adds 71 without any further
        // call.
        assertStatuses("12871258712571");
        host.player.play(url);
        assertStatuses("1287125871257125");
    }
}
