/*
 * Stand-in for the radio's stream server (a remote server that can't be had here): an ICY stream
 * on this machine, at the URL it is given. It sends silence and, to a client that asks with
 * Icy-MetaData: 1, the titles it is given in turn, one in each metadata block, until the client
 * or close() ends it.
 */
package br.com.jaltatro.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class RadioServer implements AutoCloseable {

    private static final int META_INT = 8192;

    private final HttpServer mServer;

    public RadioServer(String url, String... titles) throws IOException {
        URI uri = URI.create(url);
        mServer = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext(uri.getPath(), exchange -> {
            boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            if (metadata) {
                exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
            }
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int block = 0; ; block++) {
                    out.write(new byte[META_INT]);
                    if (metadata) {
                        byte[] text = ("StreamTitle='" + titles[block % titles.length] + "';").getBytes(StandardCharsets.UTF_8);
                        int length = (text.length + 15) / 16;
                        out.write(length);
                        out.write(Arrays.copyOf(text, length * 16));
                    }
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // The listener went away, or the server closed.
            }
        });
        mServer.start();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
