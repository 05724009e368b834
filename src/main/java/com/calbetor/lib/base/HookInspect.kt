package com.calbetor.lib.base

import android.content.Context
import com.calbetor.lib.base.kotlin.AppUtil
import com.calbetor.lib.base.kotlin.getPackageInfoCompat

/**
 * Looks for a hooking framework: its manager app installed, or its classes loaded in this process.
 */
object HookInspect {

    private val hookPackages = listOf(
        "de.robv.android.xposed.installer",
        "org.lsposed.manager",
        "com.saurik.substrate"
    )

    private val hookClasses = listOf(
        "de.robv.android.xposed.XposedBridge",
        "com.saurik.substrate.MS"
    )

    @JvmStatic
    fun isHooked(context: Context): Boolean {
        return hookPackages.any { runCatching { context.getPackageInfoCompat(it) }.isSuccess } ||
            hookClasses.any { AppUtil.canGetClass(it) }
    }
}
