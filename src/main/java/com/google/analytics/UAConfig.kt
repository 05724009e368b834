package com.google.analytics

import com.calbetor.lib.base.appContext
import com.calbetor.lib.base.kotlin.AppUtil
import com.calbetor.lib.base.kotlin.getMetaData
import org.json.JSONObject

/**
 * The UA milestone settings: the thresholds (ua_event_config, JSON: type → window → thresholds, or
 * type → window → key → thresholds) and the channels to report to (ua_report_channels, digits:
 * 1 Facebook, 2 Firebase, 3 Adjust), plus the saved running totals and once-flags.
 */
class UAConfig private constructor() {

    private var records: JSONObject? = null

    fun installTime(): Long = AppUtil.firstInstallTime

    fun installDays(): Int = AppUtil.getDataGapCount(installTime(), System.currentTimeMillis())

    fun eventConfig(): JSONObject = Session.metaJson("ua_event_config")

    // A digits-only value is compiled as a number, so it is read as whatever type it has.
    fun reportChannels(): String = getMetaData(appContext).get("ua_report_channels")?.toString() ?: "123"

    @Synchronized
    fun eventRecords(): JSONObject = records
        ?: JSONObject(Session.prefs.getString("ua_event_records", "{}")!!).also { records = it }

    @Synchronized
    fun saveEventRecords() {
        records?.let { Session.prefs.edit().putString("ua_event_records", it.toString()).apply() }
    }

    companion object {
        @JvmStatic
        val instance: UAConfig by lazy { UAConfig() }
    }
}
