package com.calbetor.lib.base

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import com.calbetor.lib.base.kotlin.AppUtil
import java.util.Locale

object Tools {

    class WindowSize(@JvmField val width: Int, @JvmField val height: Int)

    /**
     * The size in pixels of the display area the activity's window gets.
     */
    @JvmStatic
    fun getWindowSize(activity: Activity): WindowSize {
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        return WindowSize(dm.widthPixels, dm.heightPixels)
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun getMD5(data: String?): String {
        return AppUtil.getMD5(data)
    }

    /**
     * The country of the system locale, e.g. "US"; "" when the locale names none.
     */
    @JvmStatic
    fun getSysCountry(): String {
        return Locale.getDefault().country
    }

    /**
     * Runs a command (split on whitespace, no shell) and returns its trimmed standard output.
     * A command that cannot run gives "".
     */
    @JvmStatic
    fun exec(command: String): String {
        return try {
            val process = ProcessBuilder(command.trim().split(Regex("\\s+"))).start()
            val output = process.inputStream.bufferedReader().use { it.readText() }
            process.waitFor()
            output.trim()
        } catch (e: Exception) {
            ""
        }
    }
}
