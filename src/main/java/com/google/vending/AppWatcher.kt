/*
 * Tracks which of the process's activities are alive and started, and tells registered listeners
 * when the app as a whole moves to the background or back to the foreground. The object only works
 * once it is registered as the Application's lifecycle callbacks. Activities sit in a list with
 * the most recently created, started or resumed one first. startedCount and configChangeCount
 * decide when the last visible activity has stopped. inBackground makes sure a foreground
 * notification comes only after a background one.
 */
package com.google.vending

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

object AppWatcher : Application.ActivityLifecycleCallbacks {
    /**
     * Starts minus stops, not counting the stop and restart of a configuration change; zero or
     * below marks the app as backgrounded.
     */
    private var startedCount = 0
    private val activities = mutableListOf<Activity>()
    private var inBackground = false
    /**
     * Drops by one for each stop caused by a configuration change and rises again on the next
     * start, so that restart is not counted as a new visible activity.
     */
    private var configChangeCount = 0
    private val listeners = mutableListOf<AppVisibilityListener>()

    /**
     * Index 0 is the most recently moved activity, so the newest one still alive wins; returns
     * null when the list is empty or every entry is finishing or destroyed.
     */
    fun getTopActivity(): Activity? {
        Log.d("==>AppLog", "AppWatcher:getTopActivity:${activities.joinToString { getActivityName(it) }}")
        activities.forEach {
            if (!it.isFinishing && !it.isDestroyed) return it
        }
        return null
    }

    /**
     * Keeps each activity at most once; for example, [B, A] with A moved becomes [A, B].
     */
    private fun moveToTop(activity: Activity) {
        if (activities.contains(activity)) {
            activities.remove(activity)
            activities.add(0, activity)
        } else {
            activities.add(0, activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d("==>AppLog", "AppWatcher:onActivityStarted:${activity.javaClass.name}")
        // While backgrounded a start does not reorder the list; the resume that follows moves the
        // activity instead.
        if (!inBackground) {
            moveToTop(activity)
        }
        // A start that follows a configuration change does not count as a new visible activity
        if (configChangeCount < 0) {
            configChangeCount++
        } else {
            startedCount++
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d("==>AppLog", "AppWatcher:onActivityStopped:${activity.javaClass.name}")
        if (activity.isChangingConfigurations) {
            configChangeCount--
        } else {
            // For example, with two started activities the first stop leaves 1 and fires nothing,
            // and the second leaves 0 and fires background.
            startedCount--
            if (startedCount <= 0) {
                inBackground = true
                notifyListeners(activity, false)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("==>AppLog", "AppWatcher:onActivityCreated:${activity.javaClass.name}")
        // An empty list means the first activity of the process, or the first after the user
        // backed out of all of them, so listeners hear foreground here and not again on resume.
        if (activities.isEmpty()) {
            inBackground = false
            notifyListeners(activity, true)
        }
        moveToTop(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d("==>AppLog", "AppWatcher:onActivityResumed:${activity.javaClass.name}")
        moveToTop(activity)
        // Only a resume that follows a background event fires foreground, so repeated resumes
        // while visible stay silent.
        if (inBackground) {
            inBackground = false
            notifyListeners(activity, true)
        }
    }

    private fun getActivityName(activity: Activity): CharSequence {
        return activity.javaClass.name
    }

    /**
     * No removal is provided, and adding the same listener twice makes it hear each event twice.
     */
    fun addListener(listener: AppVisibilityListener): Boolean {
        return listeners.add(listener)
    }

    /**
     * Listeners are called synchronously, on the callback's thread, in the order they were added.
     */
    private fun notifyListeners(activity: Activity, isForeground: Boolean) {
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                if (isForeground) {
                    listener.onAppForeground(activity)
                } else {
                    listener.onAppBackground(activity)
                }
            }
        }
    }
}
