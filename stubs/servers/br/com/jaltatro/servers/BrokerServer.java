/*
 * Stand-in for the push broker (a remote server that can't be had here): an HTTP server on this
 * machine, at the port of the URL it is given, that answers every GET with 200 and a body and
 * records each path.
 */
package br.com.jaltatro.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BrokerServer implements AutoCloseable {

    public final BlockingQueue<String> paths = new LinkedBlockingQueue<>();
    private final HttpServer mServer;

    public BrokerServer(String url) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", URI.create(url).getPort()), 0);
        mServer.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
