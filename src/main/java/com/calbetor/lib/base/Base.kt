package com.calbetor.lib.base

import android.content.Context
import android.util.Log
import java.util.concurrent.Executors

/**
 * The application's context, set by the application class in onCreate before anything reads it.
 */
lateinit var appContext: Context

/**
 * A result handed back as a string; null when there is none.
 */
fun interface OnCallBackListener {
    fun onCallBack(data: String?)
}

interface OnCallBackDelegate {
    fun onSuccess(data: String)

    fun onFailure(code: Int, msg: String?)
}

object SDKInfo {

    @JvmStatic
    fun d(tag: String = "SDKInfo", msg: Any?) {
        Log.d(tag, msg.toString())
    }
}

object ThreadPool {

    // Daemon threads, so queued work never keeps the process alive on its own.
    private val executor = Executors.newCachedThreadPool { task ->
        Thread(task, "ThreadPool").apply { isDaemon = true }
    }

    @JvmStatic
    fun addTask(task: Runnable) {
        executor.execute(task)
    }
}
