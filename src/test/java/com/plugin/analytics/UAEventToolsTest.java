/*
 * These tests check UAEventTools milestone rules by reading the event names logged to the stubbed
 * AppEventsLogger and Adjust lists, which are cleared before each test. The first test goes
 * through AnalyticsBridge.onUAEvent and the manifest's rule config. The second calls
 * applyFrequencyRule directly and compares one combined log of every call in call order. The last
 * test checks the validator for threshold lists.
 */
package com.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.zenbevio.csharp.AnalyticsBridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UAEventToolsTest {
    @Before
    public void setUp() {
        AppEventsLogger.events.clear();
        Adjust.events.clear();
    }

    /** The manifest's config: level "lv" loops at 3 and fires once at 5; channels 1, 2 and 3. */
    @Test
    public void levelMilestonesReachTheChannels() {
        // Six counts fire the loop rule at 3 and 6 and the once rule at 5, giving the order 3, 5,
        // 3 that is asserted.
        for (int i = 0; i < 6; i++) AnalyticsBridge.onUAEvent(0, "lv");
        assertEquals(Arrays.asList("sdk_ua_level_loop_lv_3 null", "sdk_ua_level_once_lv_5 null",
                "sdk_ua_level_loop_lv_3 null"), AppEventsLogger.events);
        // Adjust receives only two of the three events, and the first is the loop-3 token.
        assertEquals(2, Adjust.events.size());
        assertEquals("ualv03", Adjust.events.get(0).eventToken);
    }

    @Test
    public void loopCountsEachMultipleOnceWindowOnlyTheCrossingAndActivityIsLowerIsBetter() {
        UAEventTools.INSTANCE.applyFrequencyRule("custom", "loop", "k", 3, 7, null, 5);
        UAEventTools.INSTANCE.applyFrequencyRule("custom", "loop", "m", 1, 30, null, 30);
        UAEventTools.INSTANCE.applyFrequencyRule("custom", "once", "k", 10, 13, null, 5);
        UAEventTools.INSTANCE.applyFrequencyRule("custom", "once", "k", 10, 18, null, 5);
        UAEventTools.INSTANCE.applyFrequencyRule("activity", "once", null, 5, 3, null, 3);
        UAEventTools.INSTANCE.applyFrequencyRule("activity", "once", null, 5, 2, null, 2);
        UAEventTools.INSTANCE.applyFrequencyRule("activity", "loop", null, 5, 6, null, 6);
        UAEventTools.INSTANCE.applyFrequencyRule("status", "loop", "s", 5, 4, null, 4);
        UAEventTools.INSTANCE.applyFrequencyRule("status", "loop", "s", 5, 5, null, 5);
        // Read in call order: the k loop call logs two events and the m loop call three. The once
        // rule at 10 fires for the call with 13 but not the one with 18. Activity once at 5 fires
        // for the first call only, the activity loop logs nothing, and status s fires only at 5.
        assertEquals(Arrays.asList("sdk_ua_custom_loop_k_3 null", "sdk_ua_custom_loop_k_3 null",
                "sdk_ua_custom_loop_m_1 null", "sdk_ua_custom_loop_m_1 null", "sdk_ua_custom_loop_m_1 null",
                "sdk_ua_custom_once_k_10 null", "sdk_ua_activity_once_5 null", "sdk_ua_status_loop_s_5 null"),
                AppEventsLogger.events);
    }

    @Test
    public void aThresholdListWithANonPositiveOrNonNumberIsRejected() throws Exception {
        // Fractions like 2.5 count as positive; a zero or a string makes the whole list invalid.
        assertTrue(UAEventTools.INSTANCE.allValuesPositive(new JSONArray("[3, 2.5]")));
        assertFalse(UAEventTools.INSTANCE.allValuesPositive(new JSONArray("[3, 0]")));
        assertFalse(UAEventTools.INSTANCE.allValuesPositive(new JSONArray("[3, \"x\"]")));
    }
}
