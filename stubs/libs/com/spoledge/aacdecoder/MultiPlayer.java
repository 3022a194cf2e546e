/*
 * Stand-in for the aacdecoder library's MultiPlayer (a native AAC decoder playing to the audio
 * device; neither is here). It reads the stream and its ICY metadata for real, on its own thread,
 * and reports through PlayerCallback; it decodes and plays no audio, so it has no buffer times
 * to report.
 */
package com.spoledge.aacdecoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a URL on a new thread: play() opens the connection, asking for ICY metadata when enabled,
 * and reads audio in chunks that end exactly at each icy-metaint boundary, where readMetadata
 * reads a length byte times 16 and passes each key='value' pair to the callback. An IOException
 * ends with playerException instead of playerStopped.
 */
public class MultiPlayer {

    private static final Pattern METADATA = Pattern.compile("(\\w+)='(.*?)';");

    private final PlayerCallback mCallback;
    private boolean mResponseCodeCheckEnabled = true;
    private boolean mMetadataEnabled = true;
    private volatile boolean mStopped;

    public MultiPlayer(PlayerCallback callback) {
        mCallback = callback;
    }

    public void setResponseCodeCheckEnabled(boolean enabled) {
        mResponseCodeCheckEnabled = enabled;
    }

    public void setMetadataEnabled(boolean enabled) {
        mMetadataEnabled = enabled;
    }

    public void playAsync(final String url) {
        mStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(url);
            }
        }, "MultiPlayer").start();
    }

    /** The stream ends at its next read. */
    public void stop() {
        mStopped = true;
    }

    private void play(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (mMetadataEnabled) {
                connection.setRequestProperty("Icy-MetaData", "1");
            }
            if (mResponseCodeCheckEnabled && connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Response code " + connection.getResponseCode());
            }
            DataInputStream in = new DataInputStream(connection.getInputStream());
            int metaInt = mMetadataEnabled ? connection.getHeaderFieldInt("icy-metaint", 0) : 0;
            mCallback.playerStarted();
            byte[] buffer = new byte[4096];
            int audioLeft = metaInt;
            while (!mStopped) {
                int count = in.read(buffer, 0, metaInt > 0 ? Math.min(buffer.length, audioLeft) : buffer.length);
                if (count < 0) {
                    break;
                }
                mCallback.playerPCMFeedBuffer(true, 0, 0);
                audioLeft -= count;
                if (audioLeft == 0 && metaInt > 0) {
                    readMetadata(in);
                    audioLeft = metaInt;
                }
            }
            in.close();
        } catch (IOException e) {
            mCallback.playerException(e);
            return;
        }
        mCallback.playerStopped(0);
    }

    private void readMetadata(DataInputStream in) throws IOException {
        byte[] block = new byte[in.readUnsignedByte() * 16];
        in.readFully(block);
        Matcher matcher = METADATA.matcher(new String(block, StandardCharsets.UTF_8));
        while (matcher.find()) {
            mCallback.playerMetadata(matcher.group(1), matcher.group(2));
        }
    }
}
