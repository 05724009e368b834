/*
 * Gathers app, device and process facts for the rest of the SDK from the shared appContext, mostly
 * as getters that recompute their value on every read. Nearly every lookup catches its own failure
 * and returns a fallback such as 0, an empty string, null, the package name or the current time.
 * The advertising ID is the one cached value: requestAdvertisingIdSync fills the advertisingId
 * field, requestAdvertisingId hands that call to ThreadPool with a callback, and getAdvertisingId
 * only reads whatever has been cached. Logging, MD5 hashing and calendar-day counting are
 * standalone helpers.
 */
package com.calbetor.lib.base.kotlin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.calbetor.lib.base.OnCallBackListener
import com.calbetor.lib.base.SDKInfo
import com.calbetor.lib.base.ThreadPool
import com.calbetor.lib.base.Tools
import com.calbetor.lib.base.appContext
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.security.MessageDigest
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AppUtil {

    /**
     * Cache for the advertising ID. It stays null until requestAdvertisingIdSync gets a value, so
     * getAdvertisingId returns null before that.
     */
    private var advertisingId: String? = null

    @get:JvmStatic
    val appVersionCode: Int
        get() {
            return try {
                // Reads the integer versionCode through the package manager directly. Any failure
                // gives 0.
                appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionCode
            } catch (e: Throwable) {
                0
            }
        }

    @get:JvmStatic
    val appVersionName: String
        get() {
            return try {
                appContext.getPackageInfoCompat().versionName ?: ""
            } catch (e: Throwable) {
                ""
            }
        }

    @get:JvmStatic
    val pluginVersionCode: Int
        get() = getMetaInt("cccccccc", 1)

    @get:JvmStatic
    val pluginVersionName: String
        get() = getMetaString("vvvvvvvv", "1.0.0")

    @get:JvmStatic
    val currentProcessName: String
        get() {
            // 1) API 28+：直接返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Application.getProcessName is a static method that only exists from API 28,
                // which is why the version check comes first.
                return Application.getProcessName()
            }

            // 2) 读取 /proc/<pid>/cmdline
            try {
                val pid = android.os.Process.myPid()
                val file = File("/proc/$pid/cmdline")
                val reader = BufferedReader(FileReader(file))
                // The cmdline file holds the process name followed by NUL padding. If the file is
                // empty, readLine returns null and the package name is used instead.
                val line = reader.use { it.readLine() } ?: return appContext.packageName
                // 去除首尾空白
                var start = 0
                var end = line.length - 1
                // trimStart
                while (start <= end && line[start].code <= 0x20) start++
                // trimEnd
                while (end >= start && line[end].code <= 0x20) end--
                return line.substring(start, end + 1)
            } catch (e: Exception) {
                // 读取失败时返回包名
                return appContext.packageName
            }
        }

    @get:JvmStatic
    val phoneBrand: String
        get() = Build.MANUFACTURER.lowercase(Locale.ROOT)

    @get:JvmStatic
    val launchClassName: String
        get() {
            return try {
                val intent = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)
                intent?.component?.className ?: ""
            } catch (e: Throwable) {
                ""
            }
        }

    /**
     * APP 首次安装时间
     */
    @get:JvmStatic
    val firstInstallTime: Long
        get() {
            try {
                val pi = appContext.getPackageInfoCompat()
                return pi.firstInstallTime
            } catch (e: Exception) {

            }

            // If the lookup fails, the current time is returned. A caller then sees the app as
            // installed just now.
            return System.currentTimeMillis()
        }

    @get:JvmStatic
    val isHarmonyOS: Boolean
        get() {
            val harmonyProp = Tools.exec("getprop hw_sc.build.platform.version")
            // Any non-empty output from the getprop command counts as Harmony.
            return !TextUtils.isEmpty(harmonyProp)
        }

    @get:JvmStatic
    val isFireOS: Boolean
        get() = phoneBrand.contains("amazon")

    @get:JvmStatic
    val deviceOS: String
        get() {
            // Harmony is checked before Amazon, so a device that matches both reports "Harmony".
            if (isHarmonyOS) {
                return "Harmony"
            }

            if (isFireOS) {
                return "Amazon"
            }

            return "Android"
        }

    @get:JvmStatic
    val systemLanguage: String
        get() = LocaleList.getDefault()[0].language

    @get:JvmStatic
    val signature: String
        get() {
            try {
                val info = appContext.getPackageInfoCompat(flags = PackageManager.GET_SIGNATURES)
                // Uses the first signing certificate in hex char form. If there are no signatures,
                // cert is null and getMD5 returns "".
                val cert = info.signatures?.get(0)?.toCharsString()
                return getMD5(cert)
            } catch (e: Exception) {
                return ""
            }
        }

    @JvmStatic
    fun isPortrait(activity: Activity): Boolean {
        return activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    val appIcon: Bitmap?
        get() {
            return try {
                with(appContext) {
                    // An adaptive icon is not a BitmapDrawable, so it is drawn onto a new
                    // ARGB_8888 bitmap at its intrinsic size. Any other drawable is cast directly.
                    // A cast or createBitmap failure falls to the catch and gives null.
                    val drawable = applicationInfo.loadIcon(packageManager) ?: return null

                    if (drawable is AdaptiveIconDrawable) {
                        val bitmap = Bitmap.createBitmap(
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bitmap)
                        drawable.setBounds(0, 0, canvas.width, canvas.height)
                        drawable.draw(canvas)

                        bitmap
                    } else {
                        (drawable as BitmapDrawable).bitmap
                    }
                }
            } catch (e: Throwable) {
                null
            }
        }

    val phoneMode: String
        get() = Build.MODEL

    val sysVersion: String
        get() = Build.VERSION.RELEASE

    val appName: String
        get() {
            val context = appContext
            val pm = context.packageManager
            // This getter has no try block, unlike most in this object, so a lookup exception
            // reaches the caller.
            val info = pm.getApplicationInfo(context.packageName, 0)
            return pm.getApplicationLabel(info).toString()
        }

    val currentTimeZone: Int
        get() {
            val calendar = Calendar.getInstance(Locale.getDefault())
            // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving. Integer
            // division turns it into whole hours, for example 3600000 becomes 1, and drops any
            // remainder.
            val offset = calendar[Calendar.ZONE_OFFSET]
            return offset / 60 / 60 / 1000
        }

    @JvmStatic
    fun isAppInstalled(packageName: String?): Boolean {
        if (packageName == null) {
            return false
        }

        try {
            // Only the outcome of the lookup matters. Any exception means the package is treated
            // as not installed.
            appContext.getPackageInfoCompat(packageName)
            return true
        } catch (e: Exception) {

        }

        return false
    }

    @JvmStatic
    fun gotoUrl(url: String?) {
        try {
            if (url.isNullOrEmpty()) {
                return
            }

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK is required when an activity is started from a non-Activity context.
            // Failures such as no app handling the URI are silently ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)
        } catch (e: Exception) {

        }
    }

    @JvmStatic
    fun logAll(msg: String) {
        val maxLogSize = 2000
        // Messages are cut into 2000-char pieces. For example, 4500 chars are logged as 0-2000,
        // 2000-4000 and 4000-4500, between start and end markers. The last piece is clamped to the
        // message length.
        if (msg.length <= maxLogSize) {
            SDKInfo.d(msg = msg)
        } else {
            SDKInfo.d(msg = "---start---")
            val indices = msg.indices
            for (start in indices step maxLogSize) {
                val end = (start + maxLogSize).coerceAtMost(msg.length)
                SDKInfo.d(msg = msg.substring(start, end))
            }

            SDKInfo.d(msg = "---end---")
        }
    }

    @JvmStatic
    fun inProcess(processName: String): Boolean {
        // Recomputes the process name on each call. Before API 28 that means reading /proc every
        // time.
        return currentProcessName == processName
    }

    @JvmStatic
    fun getDataGapCount(start: Long, end: Long): Int {
        // start 为 0 时直接返回 1
        if (start == 0L) {
            return 1
        }

        // Both calendars use the default time zone and locale, so "midnight" is local midnight.
        val startCalendar = Calendar.getInstance()
        startCalendar.setTime(Date(start))
        startCalendar[Calendar.HOUR_OF_DAY] = 0
        startCalendar[Calendar.MINUTE] = 0
        startCalendar[Calendar.SECOND] = 0
        startCalendar[Calendar.MILLISECOND] = 0

        val endCalendar = Calendar.getInstance()
        endCalendar.setTime(Date(end))
        endCalendar[Calendar.HOUR_OF_DAY] = 0
        endCalendar[Calendar.MINUTE] = 0
        endCalendar[Calendar.SECOND] = 0
        endCalendar[Calendar.MILLISECOND] = 0

        // Both times are cut back to local midnight first, so this counts calendar days rather
        // than 24-hour spans. For example, 23:00 on one day to 01:00 the next gives 1. Rounding
        // absorbs the hour a daylight-saving change adds or takes. If end is before start, the
        // result is negative.
        return Math.round((endCalendar.getTime().getTime() - startCalendar.getTime().getTime()) / (1000.0 * 60 * 60 * 24)).toInt()
    }

    @JvmStatic
    fun getAdvertisingId(): String? {
        return advertisingId
    }

    @JvmStatic
    fun getMetaBoolean(key: String, defValue: Boolean = false): Boolean {
        // Reads from the bundle returned by getMetaData, with the default used when the key is
        // absent. The string and int variants below follow the same pattern.
        return getMetaData(appContext).getBoolean(key, defValue)
    }

    @JvmStatic
    fun getMetaString(key: String, default: String = ""): String {
        return getMetaData(appContext).getString(key, default)
    }

    @JvmStatic
    fun getMetaInt(key: String, defValue: Int = 0): Int {
        return getMetaData(appContext).getInt(key, defValue)
    }

    @JvmStatic
    fun requestAdvertisingId(callback: OnCallBackListener?) {
        // The lookup runs inside a ThreadPool task. The callback receives the ID or null, on
        // whatever thread runs that task.
        ThreadPool.addTask {
            val advertisingId = requestAdvertisingIdSync()

            callback?.onCallBack(advertisingId)
        }
    }

    @JvmStatic
    fun canGetClass(clazz: String?): Boolean {
        if (clazz.isNullOrEmpty()) {
            return false
        }

        try {
            // Class.forName also initializes the class. Throwable is caught, so linkage errors
            // also yield false.
            Class.forName(clazz)
            return true
        } catch (e: Throwable) {

        }

        return false
    }

    @JvmStatic
    fun requestAdvertisingIdSync(): String? {
        // Only a null or empty cache triggers a fetch. A failed fetch stores null, so the next
        // call tries again.
        if (advertisingId.isNullOrEmpty()) {
            advertisingId = try {
                // getAdvertisingIdInfo is a blocking Google Play services call, so
                // requestAdvertisingId runs it inside a pool task.
                AdvertisingIdClient.getAdvertisingIdInfo(appContext).id
            } catch (e: Throwable) {
                null
            }
        }


        return advertisingId
    }

    @JvmStatic
    fun getMD5(data: String?): String {
        if (data == null) {
            return ""
        }

        try {
            val instance = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes as UTF-8 by default. The result is always 32 lowercase
            // hex characters: 16 digest bytes, each padded to two digits.
            instance.update(data.toByteArray())
            val buffer = StringBuffer()
            for (b in instance.digest()) {
                // 把每一字节转换为 int 类型，再转换为十六进制字符串
                var i = b.toInt()
                if (i < 0) i += 256 // 负值转为 0~255 的正值
                if (i < 16) {
                    buffer.append("0") // 只有一位十六进制数时补 0
                }
                buffer.append(Integer.toHexString(i))
            }

            return buffer.toString() // md5 摘要的十六进制字符串
        } catch (e: Exception) {

        }

        return ""
    }
}
