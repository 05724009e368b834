package com.calbetor.lib.base

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

interface NetWorkListener {
    fun onRequestSuccess(result: String)

    fun onRequestFailed(code: Int, msg: String?)
}

/**
 * POSTs a JSON body on ThreadPool. The listener is called on that worker thread: with the
 * response body on HTTP 200, otherwise with the status code and message, or -1 and the error's
 * message when the request could not be made.
 */
object NetWorkHelper {

    private const val ERROR_CODE = -1

    private const val TIMEOUT_MS = 15000

    /**
     * Where a URL setting would be unhidden; the value is handed on as given.
     */
    @JvmStatic
    fun log1(value: String): String {
        return value
    }

    // The flags' meaning is not shown by any caller; they change nothing here.
    @JvmStatic
    fun makeHttpPostRequest(url: String, flag: Boolean, params: JSONObject, listener: NetWorkListener) {
        ThreadPool.addTask { post(url, params, listener) }
    }

    @JvmStatic
    fun makeHttpPostRequest(
        flag1: Boolean,
        flag2: Boolean,
        url: String,
        params: JSONObject,
        listener: NetWorkListener
    ) {
        makeHttpPostRequest(url, flag2, params, listener)
    }

    private fun post(url: String, params: JSONObject, listener: NetWorkListener) {
        val (code, text) = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(params.toString().toByteArray()) }
                val status = connection.responseCode
                if (status == HttpURLConnection.HTTP_OK) {
                    status to connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    status to connection.responseMessage
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            ERROR_CODE to e.message
        }

        // The listener runs outside the try, so its own exceptions are not reported as failures.
        if (code == HttpURLConnection.HTTP_OK) {
            listener.onRequestSuccess(text ?: "")
        } else {
            listener.onRequestFailed(code, text)
        }
    }
}
