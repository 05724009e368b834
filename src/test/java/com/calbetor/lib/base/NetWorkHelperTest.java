/*
 * Tests NetWorkHelper.makeHttpPostRequest against a local HttpServer that echoes the POST body,
 * covering a success, an HTTP error and a refused connection. post turns each listener callback
 * into one string, so the outcomes compare as text.
 */
package com.calbetor.lib.base;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetWorkHelperTest {

    static String post(String url) throws Exception {
        // The listener may be called on another thread, so this future carries the first outcome
        // back. get waits at most 20 seconds and throws on timeout.
        CompletableFuture<String> result = new CompletableFuture<>();
        NetWorkHelper.makeHttpPostRequest(url, false, new JSONObject().put("id", 7), new NetWorkListener() {
            @Override public void onRequestSuccess(String body) { result.complete("ok " + body); }
            @Override public void onRequestFailed(int code, String msg) { result.complete(code + " " + msg); }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void postsTheJsonBodyAndReportsEachOutcome() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Echoes the bytes with 200 for a POST and 405 otherwise; a path with no context, such
            // as /missing, gets the server's own 404.
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("ok {\"id\":7}", post(base + "/echo"));
            // A failure passes the status code and its reason phrase to onRequestFailed.
            assertEquals("404 Not Found", post(base + "/missing"));
        } finally {
            server.stop(0);
        }
        // After stop nothing listens on the port, so the connection fails and the helper reports
        // code -1 rather than an HTTP status.
        assertEquals(-1, Integer.parseInt(post(base + "/echo").split(" ")[0]));
    }
}
