/*
 * Turns gameplay signals into threshold-based user-acquisition analytics events. Each public entry
 * point checks its input and calls recordEvent, which sends one event to several windows: loop and
 * once, per-day windows in the first week, and 90-day windows. For each window, recordWithWindow
 * reads thresholds from UAConfig's event config and keeps totals in UAConfig's event records.
 * applyFrequencyRule then decides how many reports to make, and reportPointEvent names each one
 * and sends it to the trackers that the channel string enables. Running totals and once-flags live
 * in the shared event records, which recordEvent saves only after it has processed every window.
 */
package com.plugin.analytics

import com.google.analytics.AdjustTracker
import com.google.analytics.BundleEventTracker
import com.google.analytics.FacebookTracker
import com.google.analytics.UAConfig
import com.calbetor.lib.base.kotlin.formatEventKey
import com.calbetor.lib.base.kotlin.optOrSetJsonObject

import kotlin.jvm.JvmStatic
import kotlin.math.min

import org.json.JSONArray

object UAEventTools {
    /**
     * Event types are also the top-level keys of both the event config and the event records, and
     * each reported event name includes one.
     */
    const val RV_EVENT: String = "rv"
    const val INT_EVENT: String = "int"
    const val LEVEL: String = "level"
    const val ONLINE: String = "online"
    const val SESSION: String = "session"
    const val REVIVE: String = "revive"
    const val STATUS: String = "status"
    const val LTV: String = "ltv"
    const val CUSTOM: String = "custom"
    const val ITEM: String = "item"
    const val TASK: String = "task"
    const val ACTIVITY: String = "activity"

    @JvmStatic
    fun wrv() = recordEvent(RV_EVENT, null, 1.0, null)

    @JvmStatic
    fun wint() = recordEvent(INT_EVENT, null, 1.0, null)

    /**
     * Null or empty level keys are dropped before any window is touched.
     */
    @JvmStatic
    fun levelCompleted(levelKey: String?) {
        if (levelKey.isNullOrEmpty()) return
        recordEvent(LEVEL, levelKey, 1.0, null)
    }

    /**
     * The unit "min" is appended after the threshold in the reported name, and each call adds 1.0
     * toward the total.
     */
    @JvmStatic
    fun onLinePlay() = recordEvent(ONLINE, null, 1.0, "min")

    @JvmStatic
    fun sessionStart() = recordEvent(SESSION, null, 1.0, null)

    @JvmStatic
    fun revived() = recordEvent(REVIVE, null, 1.0, null)

    /**
     * A key and a positive value are both required, and the value is compared as it is rather than
     * added to a total.
     */
    @JvmStatic
    fun statusCompleted(key: String?, value: Int?) {
        if (key.isNullOrEmpty() || value == null || value <= 0) return
        recordEvent(STATUS, key, value.toDouble(), null)
    }

    @JvmStatic
    fun addLTV(value: Double?) {
        if (value == null || value <= 0) return
        recordEvent(LTV, null, value, null)
    }

    @JvmStatic
    fun customEvent(key: String?, value: Double?) {
        if (key.isNullOrEmpty() || value == null || value <= 0) return
        recordEvent(CUSTOM, key, value, null)
    }

    /**
     * A null key is passed through, so thresholds are read as a flat array under the window key
     * instead of per key.
     */
    @JvmStatic
    fun useItem(itemKey: String?) = recordEvent(ITEM, itemKey, 1.0, null)

    @JvmStatic
    fun taskCompleted(taskKey: String?) = recordEvent(TASK, taskKey, 1.0, null)

    @JvmStatic
    fun activityCompleted(rank: Int?) {
        if (rank == null || rank <= 0) return
        recordEvent(ACTIVITY, null, rank.toDouble(), null)
    }

    fun recordEvent(
        eventType: String,
        eventKey: String?,
        eventValue: Double,
        unit: String?
    ) {
        // The plain loop and once windows use a 30-day limit, which recordWithWindow checks
        // against installDays().
        recordWithWindow(eventType, "loop", eventKey, eventValue, unit, 30)
        recordWithWindow(eventType, "once", eventKey, eventValue, unit, 30)
        // Days elapsed since the install time; the per-day windows only apply during the first week.
        val daysSinceInstall =
            (System.currentTimeMillis() - UAConfig.instance.installTime()) / (24 * 60 * 60 * 1000L).toDouble()
        // The fractional day count selects windows: at 2.5 days since install only days 3 to 7
        // record, because 2.5 exceeds both 1 and 2.
        for (day in 1..7) {
            if (daysSinceInstall <= day) {
                recordWithWindow(eventType, "loop_${day}D", eventKey, eventValue, unit, 30)
                recordWithWindow(eventType, "once_${day}D", eventKey, eventValue, unit, 30)
            }
        }
        recordWithWindow(eventType, "loop_90D", eventKey, eventValue, unit, 90)
        recordWithWindow(eventType, "once_90D", eventKey, eventValue, unit, 90)
        // Saves in one write all totals and once-flags that the window calls above changed.
        UAConfig.instance.saveEventRecords()
    }

    fun recordWithWindow(
        eventType: String,
        windowKey: String,
        eventKey: String?,
        eventValue: Double,
        unit: String?,
        windowDays: Int
    ) {
        // A window stops recording once installDays() exceeds its limit, so the 30-day windows,
        // including the per-day ones, go silent before the 90-day ones.
        if (UAConfig.instance.installDays() > windowDays) return

        val eventConfig = UAConfig.instance.eventConfig().optJSONObject(eventType) ?: return
        // Keyed events expect config shaped as type, then window, then key, then array; unkeyed
        // events expect type, then window, then array. A missing piece at any level ends the call
        // without recording.
        val thresholds = if (eventKey != null) {
            eventConfig.optJSONObject(windowKey)?.optJSONArray(eventKey)
        } else {
            eventConfig.optJSONArray(windowKey)
        } ?: return

        if (thresholds.length() == 0) return

        // Activity and status report the current value; other events accumulate a running total.
        val effectiveValue =
            if (eventType == ACTIVITY || eventType == STATUS) {
                eventValue
            } else {
                // The running total is updated here, before the threshold check below, so it grows
                // even when the thresholds are then rejected.
                accumulateValue(eventType, windowKey, eventKey, eventValue)
            }

        // One non-positive or non-numeric threshold drops the whole window, not just that entry.
        if (!allValuesPositive(thresholds)) return

        for (i in 0 until thresholds.length()) {
            val threshold = thresholds.getDouble(i)
            applyFrequencyRule(
                eventType,
                windowKey,
                eventKey,
                threshold,
                effectiveValue,
                unit,
                eventValue
            )
        }
    }

    /**
     * Returns false at the first entry that does not parse to a finite number above zero; an empty
     * array passes.
     */
    fun allValuesPositive(thresholds: JSONArray): Boolean {
        for (i in 0 until thresholds.length()) {
            val value = thresholds.getString(i).toDoubleOrNull() ?: return false
            if (value <= 0 || value.isNaN() || value.isInfinite()) return false
        }
        return true
    }

    /**
     * Totals are stored under records[type][window][key] for keyed events or records[type][window]
     * otherwise, so each window and key keeps its own sum; the returned value already includes
     * this event.
     */
    fun accumulateValue(
        eventType: String,
        windowKey: String,
        eventKey: String?,
        eventValue: Double
    ): Double {
        var current = 0.0
        try {
            val sumRoot = UAConfig.instance.eventRecords().optOrSetJsonObject(eventType)

            if (eventKey != null) {
                val sub = sumRoot.optOrSetJsonObject(windowKey)
                current = sub.optDouble(eventKey, 0.0) + eventValue
                sub.put(eventKey, current)
            } else {
                current = sumRoot.optDouble(windowKey, 0.0) + eventValue
                sumRoot.put(windowKey, current)
            }
        } catch (e: Throwable) {
            // A failed store still returns the total computed so far.
        }
        return current
    }

    /**
     * Decides how many reports one threshold yields: loop windows can report on repeated calls,
     * while once windows report each threshold at most once.
     */
    fun applyFrequencyRule(
        eventType: String,
        windowKey: String,
        eventKey: String?,
        threshold: Double,
        currentValue: Double,
        unit: String?,
        eventValue: Double
    ) {
        if (currentValue <= 0 || threshold <= 0) return
        if (windowKey.startsWith("loop")) {
            if (eventType == ACTIVITY) {
                // Activity reports when the rank is at or below the threshold, and in a loop
                // window it does so on every such call.
                if (currentValue > threshold) return
                reportPointEvent(
                    windowKey,
                    eventType,
                    eventKey,
                    threshold,
                    unit
                )
            } else if (eventType == STATUS) {
                // Status reports on every call whose value reaches the threshold; loop windows
                // keep no flag to stop repeats.
                if (currentValue < threshold) return
                reportPointEvent(
                    windowKey,
                    eventType,
                    eventKey,
                    threshold,
                    unit
                )
            } else {
                // Number of threshold multiples crossed by this increment, capped at 3 reports.
                val increments =
                    (currentValue / threshold).toInt() - ((currentValue - eventValue) / threshold).toInt()
                // With threshold 5, a total going from 4 to 16 crosses 5, 10 and 15, giving 3 - 0
                // = 3 reports; a total going from 0 to 20 crosses four times but still yields only
                // 3 reports.
                for (i in 0 until min(increments, 3)) {
                    reportPointEvent(
                        windowKey,
                        eventType,
                        eventKey,
                        threshold,
                        unit
                    )
                }
            }
        } else if (windowKey.startsWith("once")) {
            // The threshold's string form, such as "5.0", names the flag that marks that threshold
            // as already reported.
            val key = threshold.toString()

            if (eventType == ACTIVITY) {
                if (currentValue > threshold) return
                val onceRoot = UAConfig.instance.eventRecords()
                    .optOrSetJsonObject(eventType)
                    .optOrSetJsonObject(windowKey)
                // Activity flags are kept per window and saved with the event records, so each
                // threshold fires once per window.
                if (onceRoot.optBoolean(key, false)) return
                onceRoot.put(key, true)
                reportPointEvent(
                    windowKey,
                    eventType,
                    eventKey,
                    threshold,
                    unit
                )
            } else if (eventType == STATUS) {
                if (currentValue < threshold) return
                val onceRoot = UAConfig.instance.eventRecords()
                    .optOrSetJsonObject(eventType)
                    .optOrSetJsonObject(windowKey)
                // Status flags sit one level deeper, under the event key, so each key fires each
                // threshold once.
                val sub = onceRoot.optOrSetJsonObject(eventKey!!)
                if (sub.optBoolean(key, false)) return
                sub.put(key, true)
                reportPointEvent(
                    windowKey,
                    eventType,
                    eventKey,
                    threshold,
                    unit
                )
            } else {
                // Accumulated events need no stored flag, because the report fires only on the
                // call that carries the total from below the threshold to at or above it; with
                // threshold 10, a total going from 8 to 11 reports.
                if (currentValue >= threshold && currentValue - eventValue < threshold) {
                    reportPointEvent(
                        windowKey,
                        eventType,
                        eventKey,
                        threshold,
                        unit
                    )
                }
            }
        }
    }

    /**
     * Keyed events get the name sdk_ua_<type>_<window>_<key>_<point><unit>, and unkeyed events
     * leave out the key segment and its underscore.
     */
    fun reportPointEvent(
        windowType: String,
        eventType: String,
        eventKey: String?,
        rewardPoint: Double,
        unit: String?
    ) {
        // Every dot in the finished name, including any in the key or the formatted point, becomes
        // an underscore.
        val eventName = buildString {
            append("sdk_ua_")
            append(eventType)
            append("_")
            append(windowType)
            append("_")
            eventKey?.let {
                append(it)
                append("_")
            }
            append(formatEventKey(rewardPoint))
            unit?.let { append(it) }
        }.replace(".", "_")
        sendToAnalytics(eventName)
    }

    /**
     * One try block covers all trackers, so an exception from an earlier tracker skips the later
     * ones for this event; the exception is printed, not rethrown.
     */
    fun sendToAnalytics(eventName: String) {
        try {
            // Each digit in the channel string enables one reporting SDK.
            val sdks = UAConfig.instance.reportChannels()
            // contains matches substrings, so a channel string such as "13" enables trackers 1 and
            // 3.
            if (sdks.contains("1")) FacebookTracker.logEvent(
                eventName,
                null
            )
            if (sdks.contains("2")) BundleEventTracker.instance.logEvent(
                eventName,
                null
            )
            if (sdks.contains("3")) AdjustTracker.trackEventByName(eventName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
