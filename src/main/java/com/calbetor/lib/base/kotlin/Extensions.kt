package com.calbetor.lib.base.kotlin

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import org.json.JSONObject

/**
 * Package info of [packageName] (this app by default). Throws NameNotFoundException when the
 * package is not installed.
 */
fun Context.getPackageInfoCompat(packageName: String = this.packageName, flags: Int = 0): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        packageManager.getPackageInfo(packageName, flags)
    }
}

/**
 * The application's manifest meta-data; an empty Bundle when there is none.
 */
fun getMetaData(context: Context): Bundle {
    return try {
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
    } catch (e: Exception) {
        Bundle()
    }
}

/**
 * A flat JSON object as a Bundle: numbers and booleans keep their type, anything else becomes its
 * string. Null, empty or malformed JSON gives null.
 */
fun asJsonToBundle(json: String?): Bundle? {
    if (json.isNullOrEmpty()) {
        return null
    }

    return try {
        val obj = JSONObject(json)
        Bundle().apply {
            for (key in obj.keys()) {
                when (val value = obj.get(key)) {
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Double -> putDouble(key, value)
                    is Boolean -> putBoolean(key, value)
                    else -> putString(key, value.toString())
                }
            }
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * A threshold as it appears in an event name: whole numbers lose the ".0" (5.0 -> "5"), others
 * keep their decimals (2.5 -> "2.5").
 */
fun formatEventKey(value: Double): String {
    return if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
}

/**
 * The child object under [key], created and stored first when absent.
 */
fun JSONObject.optOrSetJsonObject(key: String): JSONObject {
    return optJSONObject(key) ?: JSONObject().also { put(key, it) }
}
