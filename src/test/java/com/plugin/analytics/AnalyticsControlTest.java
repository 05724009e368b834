/*
 * These tests drive the Unity bridges against a local GameServer and read what reached Unity from
 * UnityPlayer.messages. Each test gets a fresh server on a free port, with the manifest's url_*
 * metadata rewritten to that port, and the server is stopped afterwards. Tests that stop the
 * server part-way check the failure path. awaitMessage polls the shared list because server
 * answers arrive on other threads. The helpers are static so CrossPromoManagerTest can reuse the
 * same server setup.
 */
package com.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import cn.thinkingdata.analytics.TDAnalytics;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.csharp.AdsBridge;
import com.zenbevio.csharp.AnalyticsBridge;
import com.zenbevio.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsControlTest {
    @Before
    public void setUp() throws Exception {
        // Clearing before the server starts keeps awaitMessage from matching a message left by an
        // earlier test.
        UnityPlayer.messages.clear();
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** Starts the server on a free port and points the url_* settings at it, so parallel runs don't clash. */
    static void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 makes the system pick a free port. The socket is closed before
            // GameServer binds that port itself.
            port = socket.getLocalPort();
        }
        pointUrlsAt(port);
        GameServer.start(port);
    }

    /** Stops the server and points the settings back at the manifest's port. */
    static void stopServer() {
        GameServer.stop();
        pointUrlsAt(18090);
    }

    private static void pointUrlsAt(int port) {
        // This is the metadata Bundle that Robolectric keeps for the package, so edits to it are
        // seen by code that reads application metadata later.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zenbevio.csharp").applicationInfo.metaData;
        for (String key : meta.keySet()) {
            // Only the first ":digits/" in each value is rewritten, so "host:18090/cfg" becomes
            // "host:51234/cfg" for port 51234. A value without a port followed by a slash is left
            // as it is.
            if (key.startsWith("url_")) meta.putString(key, meta.getString(key).replaceFirst(":\\d+/", ":" + port + "/"));
        }
    }

    /** The first message to Unity that starts with prefix, waiting for the server's answer. */
    static String awaitMessage(String prefix) throws InterruptedException {
        // 200 tries 25 ms apart give up after about five seconds.
        for (int i = 0; i < 200; i++) {
            // The scan runs while holding the list's monitor, and the sleep runs outside it, so
            // other threads can add messages between tries.
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) if (m.startsWith(prefix)) return m.substring(prefix.length());
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + prefix + " in " + UnityPlayer.messages);
    }

    @Test
    public void serverConfigReachesUnityAndIsEmptyObjectWhenServerIsDown() throws Exception {
        AdsBridge.start("p1");
        // By default the config echoes the placement and names the release server.
        JSONObject config = new JSONObject(awaitMessage("SDKMessenger.SetServerConfig: "));
        assertEquals("p1", config.getString("placement"));
        assertEquals("release", config.getString("server"));

        UnityPlayer.messages.clear();
        // After useCNServer, later starts report the debug server.
        AdsBridge.useCNServer();
        AdsBridge.start("p2");
        assertEquals("debug", new JSONObject(awaitMessage("SDKMessenger.SetServerConfig: ")).getString("server"));

        // With the server down the config is still sent, as the empty object "{}".
        GameServer.stop();
        UnityPlayer.messages.clear();
        AdsBridge.start("p1");
        assertEquals("{}", awaitMessage("SDKMessenger.SetServerConfig: "));
    }

    @Test
    public void tagMessageSuccessThenFailureWithCode() throws Exception {
        AnalyticsBridge.requestTagMessage();
        assertEquals("success", awaitMessage("SDKMessenger.OnTagCallback: "));
        assertEquals(AnalyticsControl.getUserDistinctId(),
                new JSONObject(AnalyticsBridge.getTagConversionData()).getString("distinctId"));

        GameServer.stop();
        UnityPlayer.messages.clear();
        AnalyticsBridge.requestTagMessage();
        assertEquals("failure", awaitMessage("SDKMessenger.OnTagCallback: "));
        // An unreachable server gives an error text starting "Des:[-1]". The text is also passed
        // as the assertion message.
        assertTrue(AnalyticsBridge.GetTagConversionDataError(), AnalyticsBridge.GetTagConversionDataError().startsWith("Des:[-1]"));
    }

    @Test
    public void invalidEventJsonStillSendsTheEventWithoutProperties() throws Exception {
        // The malformed properties "{bad" do not drop the event; the stub's last recorded event
        // has the name and an empty properties object.
        AnalyticsControl.sendThinkingDataEvent("lv_up", "{bad");
        JSONObject event = TDAnalytics.events.get(TDAnalytics.events.size() - 1);
        assertEquals("lv_up", event.getString("event"));
        assertEquals(0, event.getJSONObject("properties").length());
    }
}
