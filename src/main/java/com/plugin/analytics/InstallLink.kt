/*
 * Gathers install attribution (Facebook, Adjust and deferred deep links, plus the install
 * referrer) and passes each one to a caller listener as a string. init first stores the four
 * listeners and the key in shared fields, then delivers what Session already holds, and finally
 * starts watching a SharedPreferences file for a later "deeplink" value. The referrer is decoded
 * into a JSON summary of network, click id and campaign, plus a decrypted Facebook referrer
 * payload when a key is set. The listeners and key stay in place until init runs again.
 */
package com.plugin.analytics

import android.content.Context
import android.content.SharedPreferences

import com.google.analytics.Session
import com.calbetor.lib.base.OnCallBackListener

import java.net.URLDecoder

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

object InstallLink {
    private var appKey: String? = null
    private var fbDeepLinkListener: OnCallBackListener? = null
    private var googleDeepLinkListener: OnCallBackListener? = null
    private var adjustDeepLinkListener: OnCallBackListener? = null
    private var referrerListener: OnCallBackListener? = null
    private var deferredPrefs: SharedPreferences? = null

    /**
     * Fires on every change in the watched file but acts only on the key "deeplink"; if that entry
     * is removed the listener receives null. The listener is kept as a field because
     * SharedPreferences holds registered listeners weakly.
     */
    private val prefsChange = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == "deeplink") {
            val deeplink = prefs.getString(key, null)
            googleDeepLinkListener?.onCallBack(deeplink)
        }
    }

    @JvmStatic
    fun init(context: Context, key: String, referrerListener: OnCallBackListener,
             fbDeepLinkListener: OnCallBackListener,
             googleDeepLinkListener: OnCallBackListener,
             adjustDeepLinkListener: OnCallBackListener) {
        // Listeners and the key must be stored before the deliver calls below, because those calls
        // read these fields.
        this.fbDeepLinkListener = fbDeepLinkListener
        this.googleDeepLinkListener = googleDeepLinkListener
        this.adjustDeepLinkListener = adjustDeepLinkListener
        this.referrerListener = referrerListener
        appKey = key
        val fbDeeplink = Session.fbDeepLink()
        val adjustDeeplink = Session.adjustDeepLink()
        val referrer = Session.referrer()
        // A Facebook link already in Session is delivered at once. Only when it is empty does a
        // deferred request start, and its result goes to the same Facebook listener.
        if (fbDeeplink.isEmpty()) {
            startDeferredDeepLink(context)
        } else {
            deliverFbDeepLink(fbDeeplink)
        }
        // deliverAdjustDeepLink filters out a null or empty Adjust link, so no callback fires in
        // that case.
        deliverAdjustDeepLink(adjustDeeplink)
        if (!referrer.isNullOrEmpty()) {
            deliverReferrer()
        }
        // Registration comes after the immediate deliveries, so this listener does not report a
        // "deeplink" value written before init.
        deferredPrefs = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
        deferredPrefs?.registerOnSharedPreferenceChangeListener(prefsChange)
    }

    private fun startDeferredDeepLink(context: Context) {
        AnalyticsControl.requestDeepLink {
            deliverFbDeepLink(it)
        }
    }

    private fun deliverFbDeepLink(fbDeeplink: String?) {
        fbDeepLinkListener?.onCallBack(fbDeeplink)
    }

    internal fun deliverAdjustDeepLink(adjustDeeplink: String?) {
        if (!adjustDeeplink.isNullOrEmpty()) {
            adjustDeepLinkListener?.onCallBack(adjustDeeplink)
        }
    }

    internal fun deliverReferrer() {
        val referrer = Session.referrer()
        // With a null or empty referrer the listener still receives "{}".
        val res = JSONObject()
        if (!referrer.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject()
                res.put("originalReferrer", URLDecoder.decode(referrer, "UTF-8"))
                // jsonObject is attached before it is filled; org.json keeps the reference, so the
                // puts below show up in res. The result has the shape {"originalReferrer":
                // decoded, "referrer": {"network": ..., ...}}.
                res.put("referrer", jsonObject)
                // For example, a referrer that decodes to "utm_source=google-play&utm_campaign=x"
                // splits into two params and yields network "organic" and campaign "x".
                val params = URLDecoder.decode(referrer, "UTF-8").split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // "organic" is the default until a param overrides it. Params apply in string
                // order, so the last param that sets network wins.
                jsonObject.put("network", "organic")
                for (param in params) {
                    // A value containing '=' keeps only its first piece: "a=b=c" gives value "b".
                    // A param with no value, such as "a=", leaves one piece and is skipped.
                    val info = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (info.size >= 2) {
                        val utm = info[0]
                        val value = info[1]
                        // A param that fails to apply is skipped, and the rest are still read.
                        runCatching { applyUtmParam(jsonObject, utm, value) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        referrerListener?.onCallBack(res.toString())
    }

    private fun applyUtmParam(jsonObject: JSONObject, key: String, value: String) {
        when (key) {
            "utm_source" -> {
                when {
                    // Matching is by substring, in this order, so a source containing both
                    // "facebook" and "google" counts as Facebook.
                    value.contains("facebook") -> {
                        jsonObject.put("network", "facebook")
                    }

                    value.contains("google") -> {
                        jsonObject.put("network", "organic")
                    }

                    else -> {
                        jsonObject.put("network", value)
                    }
                }
            }

            "utm_content" -> {
                val hexKey = appKey
                // Without a key the encrypted content is ignored. The value must be JSON whose
                // source.data and source.nonce are hex strings; a parse error throws, and the
                // caller's runCatching skips the param.
                if (!hexKey.isNullOrEmpty()) {
                    val contentObj = JSONObject(value)
                    val source = contentObj.getJSONObject("source")
                    val data = source.getString("data")
                    val nonce = source.getString("nonce")
                    // If decryption fails, decryptFbReferrer returns null, and put with a null
                    // value stores no fb_referrer entry.
                    jsonObject.put("fb_referrer", decryptFbReferrer(data, hexKey, nonce))
                }
            }

            // value has the form <network>_<clickId>
            "adjust_external_click_id" -> {
                // For example, "google_abc" gives network "google" and click_id "abc", and a third
                // piece is dropped. A value without '_' sets network to the whole value; items[1]
                // then throws, and the param gets no click_id.
                val items = value.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                jsonObject.put("network", items[0])
                jsonObject.put("click_id", items[1])
            }

            "gclid" -> {
                // A gclid overrides network set by an earlier param. A later utm_source containing
                // "google" would reset network to "organic".
                jsonObject.put("network", "google")
                jsonObject.put("click_id", value)
            }

            "utm_campaign" -> {
                jsonObject.put("campaign", value)
            }
        }
    }
    
    /**
     * Uses AES-GCM with a 128-bit tag: the key and nonce are hex-decoded, and the ciphertext must
     * end with the tag. A wrong key or altered data makes doFinal throw, and the method returns
     * null.
     */
    private fun decryptFbReferrer(encryptedData: String, key: String, iv: String): JSONObject? {
        return try {
            val encryptedBytes = hexToBytes(encryptedData)
            val keyBytes = hexToBytes(key)
            val ivBytes = hexToBytes(iv)
            
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val gcmSpec = GCMParameterSpec(128, ivBytes)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec)
            
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            JSONObject(String(decryptedBytes, Charsets.UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    private fun hexToBytes(hex: String): ByteArray {
        // Two hex digits make one byte: "0aff" gives 0x0a and 0xff, stored as -1. An even length
        // is required; with an odd length the last step reads past the end and throws, which
        // decryptFbReferrer catches.
        val bytes = ByteArray(hex.length / 2)
        for (i in hex.indices step 2) {
            bytes[i / 2] = ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
        }
        return bytes
    }
}
