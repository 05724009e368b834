package com.calbetor.lib.base

import android.app.Activity
import android.content.Context
import android.os.Build
import com.calbetor.lib.base.kotlin.AppUtil

/**
 * Safe margins in pixels. All zero means no notch.
 */
class DisplayMarginSize(
    var top: Int = 0,
    var left: Int = 0,
    var bottom: Int = 0,
    var right: Int = 0
)

object NotchUtils {

    /**
     * "top/left/bottom/right" from the display cutout (API 28+). A window not yet attached, or a
     * screen without a cutout, gives "0/0/0/0".
     */
    @JvmStatic
    fun getDisplayMargin(activity: Activity): String {
        val size = DisplayMarginSize()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window?.decorView?.rootWindowInsets?.displayCutout?.let {
                size.top = it.safeInsetTop
                size.left = it.safeInsetLeft
                size.bottom = it.safeInsetBottom
                size.right = it.safeInsetRight
            }
        }
        return "${size.top}/${size.left}/${size.bottom}/${size.right}"
    }

    @JvmStatic
    fun hasNotchAtEMUI(context: Context): Boolean {
        return try {
            val util = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            util.getMethod("hasNotchInScreen").invoke(null) as Boolean
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun getNotchSizeAtEMUI(activity: Activity): DisplayMarginSize {
        return try {
            val util = activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            // The vendor call answers [width, height].
            val size = util.getMethod("getNotchSize").invoke(null) as IntArray
            notchMargin(activity, size[1])
        } catch (e: Throwable) {
            DisplayMarginSize()
        }
    }

    @JvmStatic
    fun hasNotchAtMIUI(context: Context): Boolean {
        return Tools.exec("getprop ro.miui.notch") == "1"
    }

    @JvmStatic
    fun getNotchSizeAtMIUI(activity: Activity): DisplayMarginSize {
        val res = activity.resources
        val id = res.getIdentifier("notch_height", "dimen", "android")
        return notchMargin(activity, if (id > 0) res.getDimensionPixelSize(id) else 0)
    }

    @JvmStatic
    fun hasNotchAtOPPO(context: Context): Boolean {
        return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    @JvmStatic
    fun getNotchSizeAtOPPO(activity: Activity): DisplayMarginSize {
        // These devices report no size; their notch is 80 px high.
        return notchMargin(activity, 80)
    }

    @JvmStatic
    fun hasNotchAtVIVO(context: Context): Boolean {
        return try {
            val feature = context.classLoader.loadClass("android.util.FtFeature")
            // 0x20 asks for the notch feature.
            feature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType).invoke(null, 0x20) as Boolean
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun getNotchSizeAtVIVO(activity: Activity): DisplayMarginSize {
        // These devices report no size; their notch is 27 dp high.
        return notchMargin(activity, (27 * activity.resources.displayMetrics.density + 0.5f).toInt())
    }

    // The notch sits at the top in portrait and at the left in landscape.
    private fun notchMargin(activity: Activity, height: Int): DisplayMarginSize {
        return if (AppUtil.isPortrait(activity)) DisplayMarginSize(top = height) else DisplayMarginSize(left = height)
    }
}
