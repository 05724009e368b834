package com.google.analytics

import org.json.JSONObject

/**
 * Parameters gathered for the events: ids (mergeParams) and the install referrer's parameters
 * (mergeInstallParams), each merged into what is saved, a later value replacing an earlier one.
 */
object EventParams {

    fun mergeParams(params: JSONObject) = merge("event_params", params)

    fun mergeInstallParams(params: JSONObject) = merge("install_params", params)

    private fun merge(key: String, params: JSONObject) {
        val saved = JSONObject(Session.prefs.getString(key, "{}")!!)
        for (name in params.keys()) saved.put(name, params.get(name))
        Session.prefs.edit().putString(key, saved.toString()).apply()
    }
}
