/*
 * Checks that AppUtil.getDataGapCount counts calendar days in the default time zone, not elapsed
 * 24-hour spans. It pins the zone and compares two noons that straddle a short day.
 */
package com.calbetor.lib.base;

import com.calbetor.lib.base.kotlin.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /**
     * Epoch millis for local noon in New York on the given day of the month. Noon keeps both ends
     * far from midnight, so a lost hour cannot move either date.
     */
    static long noon(int day) {
        return ZonedDateTime.of(2026, 3, day, 12, 0, 0, 0, ZoneId.of("America/New_York")).toInstant().toEpochMilli();
    }

    @Test
    public void dayGapCountsCalendarDaysAcrossADaylightSavingChange() {
        TimeZone kept = TimeZone.getDefault();
        // The gap depends on the default zone, so it is set here and restored in finally so that
        // later tests keep the JVM's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // 8 March 2026 is an hour short there.
            assertEquals(2, AppUtil.getDataGapCount(noon(7), noon(9)));
        } finally {
            TimeZone.setDefault(kept);
        }
    }
}
