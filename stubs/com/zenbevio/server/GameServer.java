// Stand-in for the game's own HTTP server: answers the paths the manifest's url_* settings name on loopback.
package com.zenbevio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * POST paths (each also under /debug/…, answered the same with "server":"debug"): /const/config,
 * /tag/message, /product, /cp/config, /cp/state, /cp/reward. Unknown paths answer 404; a second
 * claim of the same task answers 409.
 */
public class GameServer {
    private static HttpServer server;
    /** planCode|userId|taskId of each reward claimed. */
    private static final Set<String> claimed = new HashSet<>();

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            // Another run on this machine holds the port: its server (this same stand-in) answers.
            System.out.println("GameServer: 127.0.0.1:" + port + " is in use, not started");
            return;
        }
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("GameServer: listening on 127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        System.out.println("GameServer: stopped");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("GameServer: " + exchange.getRequestMethod() + " " + path + " body=" + body);
        boolean debug = path.startsWith("/debug/");
        int status = 200;
        JSONObject answer;
        try {
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            answer = new JSONObject().put("code", 0).put("server", debug ? "debug" : "release");
            switch (debug ? path.substring(6) : path) {
                case "/const/config":
                    answer.put("placement", in.optString("placement"))
                            .put("config", new JSONObject().put("interstitial_interval", 30)
                                    .put("reward_video", true).put("banner", true));
                    break;
                case "/tag/message":
                    answer.put("distinctId", in.optString("distinctId"))
                            .put("tags", new JSONArray().put("new_user"));
                    break;
                case "/product":
                    answer.put("shop", products());
                    break;
                case "/cp/config":
                    answer.put("planCode", in.optString("planCode")).put("tasks", new JSONArray().put(new JSONObject()
                            .put("taskId", "task1").put("targetPackageName", "com.example.target")
                            .put("appLink", "https://play.google.com/store/apps/details?id=com.example.target")
                            .put("reward", 100)));
                    break;
                case "/cp/state":
                    answer.put("planCode", in.optString("planCode")).put("userId", in.optString("userId"))
                            .put("tasks", new JSONArray().put(new JSONObject().put("taskId", "task1")
                                    .put("claimed", isClaimed(in.optString("planCode") + "|" + in.optString("userId") + "|task1"))));
                    break;
                case "/cp/reward":
                    String key = in.optString("planCode") + "|" + in.optString("userId") + "|" + in.optString("taskId");
                    if (!claim(key)) status = 409;
                    answer.put("planCode", in.optString("planCode")).put("userId", in.optString("userId"))
                            .put("targetPackageName", in.optString("targetPackageName"))
                            .put("taskId", in.optString("taskId")).put("reward", 100);
                    break;
                default:
                    status = 404;
            }
            if (status != 200) answer.put("code", status);
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized boolean isClaimed(String key) {
        return claimed.contains(key);
    }

    private static synchronized boolean claim(String key) {
        return claimed.add(key);
    }

    /** The shop data, its products in the form GooglePayBridge.requestGoogleProducts takes. */
    private static JSONObject products() throws JSONException {
        return new JSONObject().put("group", "1").put("products", new JSONArray()
                .put(product("Gold Pouch", "gold_1", "1", "true", 0.99))
                .put(product("Gold Chest", "gold_2", "2", "true", 4.99))
                .put(product("VIP Monthly", "vip_month", "3", "false", 9.99)));
    }

    private static JSONObject product(String name, String iapId, String payId, String consumable, double price)
            throws JSONException {
        return new JSONObject().put("name", name).put("iapID", iapId).put("payId", payId)
                .put("consumable", consumable).put("price", price);
    }
}
