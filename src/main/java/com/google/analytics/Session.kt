package com.google.analytics

import android.content.Context
import android.content.SharedPreferences
import com.calbetor.lib.base.appContext
import com.calbetor.lib.base.kotlin.AppUtil
import org.json.JSONObject
import kotlin.random.Random

/**
 * What the trackers save and read. Links, the referrer, the adid and the sample counter are saved
 * in SharedPreferences; the Adjust event map, the Facebook aliases and the sample limit are
 * manifest settings.
 */
object Session {

    internal val prefs: SharedPreferences
        get() = appContext.getSharedPreferences("google_analytics", Context.MODE_PRIVATE)

    fun saveAdid(adid: String) = save("adid", adid)

    /** The Adjust deferred deep link. */
    fun saveDeeplink(link: String) = save("adjust_deeplink", link)

    fun adjustDeepLink(): String = prefs.getString("adjust_deeplink", "")!!

    fun saveFbDeeplink(link: String) = save("fb_deeplink", link)

    fun fbDeepLink(): String = prefs.getString("fb_deeplink", "")!!

    fun saveReferrer(referrer: String) = save("referrer", referrer)

    fun referrer(): String = prefs.getString("referrer", "")!!

    /** Drawn once per install in 0..99, so a limit of 100 (the default) lets every install send. */
    fun getSampleCounter(): Int {
        if (!prefs.contains("sample_counter")) {
            prefs.edit().putInt("sample_counter", Random.nextInt(100)).apply()
        }
        return prefs.getInt("sample_counter", 0)
    }

    fun getSampleLimit(): Int = AppUtil.getMetaInt("adjust_sample_limit", 100)

    /** Adjust event name → event token, from the adjust_event_map setting (JSON). */
    fun eventMap(): JSONObject = metaJson("adjust_event_map")

    /** Facebook event name → the alias it is logged under as well, from the fb_event_alias setting (JSON). */
    fun eventAliases(): Map<String, String> {
        val json = metaJson("fb_event_alias")
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    internal fun metaJson(key: String): JSONObject =
        runCatching { JSONObject(AppUtil.getMetaString(key, "{}")) }.getOrDefault(JSONObject())

    private fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
