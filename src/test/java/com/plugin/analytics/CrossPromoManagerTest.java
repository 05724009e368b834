/*
 * These tests exercise CrossPromoManager's config, reward-claim and attribution-link helpers. The
 * success and failure callbacks push their strings onto two blocking queues. Tests can then wait
 * with a timeout for answers from the GameServer that AnalyticsControlTest's helpers start and
 * stop around each test.
 */
package com.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoManagerTest {
    /**
     * Blocking queues accept results from whichever thread calls back, and let the test wait for
     * them.
     */
    private final BlockingQueue<String> ok = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> failed = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        AnalyticsControlTest.startServer();
    }

    @After
    public void tearDown() {
        AnalyticsControlTest.stopServer();
    }

    @Test
    public void requestConfigHandsTheServerAnswerToSuccess() throws Exception {
        CrossPromoManager.requestConfig(false, "plan1", ok::add, failed::add);
        assertEquals("plan1", new JSONObject(ok.poll(5, TimeUnit.SECONDS)).getString("planCode"));
    }

    @Test
    public void emptyPlanCodeFailsAtOnceWithoutRequest() {
        CrossPromoManager.requestConfig(false, "", ok::add, failed::add);
        // An empty planCode fails on the calling thread, so polling without a timeout is enough.
        // The empty ok queue shows no request succeeded.
        assertEquals("planCode is null or empty", failed.poll());
        assertNull(ok.poll());
    }

    @Test
    public void secondClaimFailsWithCodeColonMessage() throws Exception {
        CrossPromoManager.claimReward(true, "plan1", "u1", "com.example.target", "task1", ok::add, failed::add);
        assertEquals("task1", new JSONObject(ok.poll(5, TimeUnit.SECONDS)).getString("taskId"));
        CrossPromoManager.claimReward(true, "plan1", "u1", "com.example.target", "task1", ok::add, failed::add);
        // A second claim of the same task is refused, and the failure text joins the status code
        // and message with a colon.
        assertEquals("409:Conflict", failed.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void attributionLinkAppendsTheEncodedLabel() {
        // The label is the URL-encoded JSON of planCode and userId.
        String label = Uri.encode("{\"planCode\":\"p\",\"userId\":\"u\"}");
        // When the link already has a query the label is appended with "&", otherwise with "?".
        assertEquals("https://x/app?id=1&adj_label=" + label, CrossPromoManager.buildAttributionLink("https://x/app?id=1", "p", "u"));
        assertEquals("https://x/app?adj_label=" + label, CrossPromoManager.buildAttributionLink("https://x/app", "p", "u"));
    }
}
