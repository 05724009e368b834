/*
 * Reads the Play install referrer once and skips the lookup when Session already holds a non-empty
 * referrer. When the connection reports OK, the raw referrer is saved, split into key/value pairs,
 * and each pair is merged into the install event params and recorded in ReferrerStore. InstallLink
 * is then notified. The whole check depends on the install referrer library being on the
 * classpath.
 */
package com.google.analytics

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.plugin.analytics.InstallLink
import com.calbetor.lib.base.kotlin.AppUtil
import org.json.JSONObject

object InstallReferrerTracker {

    /**
     * Lazy, so the class lookup runs only once.
     */
    private val installReferrerAvailable by lazy { isInstallReferrerPresent() }

    private fun isInstallReferrerPresent(): Boolean {
        return AppUtil.canGetClass("com.android.installreferrer.api.InstallReferrerClient")
    }

    val isAvailable: Boolean get() = installReferrerAvailable

    fun start(context: Context) {
        if (!isAvailable) return
        // A stored referrer means no connection is opened at all.
        if (Session.referrer().isNotEmpty()) return

        val client = InstallReferrerClient.newBuilder(context.applicationContext).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    // A throw here skips the remaining steps.
                    runCatching {
                        val referrer = client.installReferrer.installReferrer
                        Session.saveReferrer(referrer)
                        parseReferrer(referrer)
                    }
                }
                // The connection is ended whatever the response.
                client.endConnection()
            }

            // A disconnect is ignored and nothing retries the connection.
            override fun onInstallReferrerServiceDisconnected() = Unit
        })
    }

    // Records each key=value pair of the referrer, then the whole referrer as "utm"
    private fun parseReferrer(referrer: String) {
        val pairs = referrer.split("&")
            .mapNotNull { token ->
                val parts = token.split("=")
                // For example, "utm_source=a&x&b=c=d" yields only utm_source to a, because "x" and
                // "b=c=d" do not split into exactly two parts. Values are not URL-decoded.
                if (parts.size == 2) parts[0] to parts[1] else null
            }

        pairs.forEach { (key, value) ->
            recordParam(key, value)
        }

        recordParam("utm", referrer)
        InstallLink.deliverReferrer()
    }

    private fun recordParam(key: String, value: String) {
        // Each pair is merged as its own single-entry JSON object.
        EventParams.mergeInstallParams(JSONObject().also {
            runCatching { it.put(key, value) }
        })
        ReferrerStore.record(key, value)
    }
}
