/*
 * Sends cross-promotion requests to a backend over HTTP POST and builds store links that carry
 * attribution data. Each request method follows the same path: check the required arguments, pick
 * a URL key by the debug flag, resolve the URL through AppUtil.getMetaString and
 * NetWorkHelper.log1, put the arguments into a JSON body, then pass the raw response string or a
 * formatted error to the caller's optional listeners. The object keeps no state, so its methods
 * can be called in any order.
 */
package com.plugin.analytics

import android.net.Uri

import com.calbetor.lib.base.NetWorkHelper
import com.calbetor.lib.base.NetWorkListener
import com.calbetor.lib.base.OnCallBackListener
import com.calbetor.lib.base.kotlin.AppUtil

import org.json.JSONObject

object CrossPromoManager {
    @JvmStatic
    fun requestConfig(
        isDebug: Boolean,
        planCode: String?,
        successListener: OnCallBackListener?,
        failureListener: OnCallBackListener?
    ) {
        // Validation runs before any network work. A null or empty planCode goes to
        // failureListener and no request is sent; with a null failureListener the call simply does
        // nothing.
        if (planCode.isNullOrEmpty()) {
            failureListener?.onCallBack("planCode is null or empty")
            return
        }

        // Debug and release builds read separate URL keys; for example, isDebug=true reads
        // "url_cp_config_debug".
        val urlKey = if (isDebug) "url_cp_config_debug" else "url_cp_config"
        val cpUrl = NetWorkHelper.log1(AppUtil.getMetaString(urlKey))
        
        // runCatching swallows any exception thrown inside put, so the request still goes out with
        // whatever keys were added.
        val params = JSONObject().apply {
            runCatching {
                put("planCode", planCode)
            }
        }

        NetWorkHelper.makeHttpPostRequest(true, false, cpUrl, params, object : NetWorkListener {
            override fun onRequestSuccess(result: String) {
                successListener?.onCallBack(result)
            }

            // Failures reach the caller as one string; for example, code 500 with a null msg
            // becomes "code=500,msg=null".
            override fun onRequestFailed(code: Int, msg: String?) {
                failureListener?.onCallBack("code=$code,msg=$msg")
            }
        })
    }

    @JvmStatic
    fun requestState(
        isDebug: Boolean,
        planCode: String?,
        userId: String?,
        successListener: OnCallBackListener?,
        failureListener: OnCallBackListener?
    ) {
        if (planCode.isNullOrEmpty()) {
            failureListener?.onCallBack("planCode is null or empty")
            return
        }
        // Checks run in order and stop at the first failure, so when both planCode and userId are
        // empty only the planCode message is sent.
        if (userId.isNullOrEmpty()) {
            failureListener?.onCallBack("userId is null or empty")
            return
        }
        val urlKey = if (isDebug) "url_cp_state_debug" else "url_cp_state"
        val cpUrl = NetWorkHelper.log1(AppUtil.getMetaString(urlKey))

        val params = JSONObject().apply {
            runCatching {
                put("planCode", planCode)
                put("userId", userId)
            }
        }

        NetWorkHelper.makeHttpPostRequest(true, false, cpUrl, params, object : NetWorkListener {
            override fun onRequestSuccess(result: String) {
                successListener?.onCallBack(result)
            }

            override fun onRequestFailed(code: Int, msg: String?) {
                failureListener?.onCallBack("code=$code,msg=$msg")
            }
        })
    }

    @JvmStatic
    fun claimReward(
        isDebug: Boolean,
        planCode: String?,
        userId: String?,
        targetPackageName: String?,
        taskId: String?,
        successListener: OnCallBackListener?,
        failureListener: OnCallBackListener?
    ) {
        // The four required fields are checked in the order planCode, userId, targetPackageName,
        // taskId, and only the first missing one is reported.
        if (planCode.isNullOrEmpty()) {
            failureListener?.onCallBack("planCode is null or empty")
            return
        }
        if (userId.isNullOrEmpty()) {
            failureListener?.onCallBack("userId is null or empty")
            return
        }
        if (targetPackageName.isNullOrEmpty()) {
            failureListener?.onCallBack("targetPackageName is null or empty")
            return
        }
        if (taskId.isNullOrEmpty()) {
            failureListener?.onCallBack("taskId is null or empty")
            return
        }
        val urlKey = if (isDebug) "url_cp_reward_debug" else "url_cp_reward"
        val cpUrl = NetWorkHelper.log1(AppUtil.getMetaString(urlKey))

        val params = JSONObject().apply {
            runCatching {
                put("planCode", planCode)
                put("userId", userId)
                put("targetPackageName", targetPackageName)
                put("taskId", taskId)
            }
        }

        NetWorkHelper.makeHttpPostRequest(true, false, cpUrl, params, object : NetWorkListener {
            override fun onRequestSuccess(result: String) {
                successListener?.onCallBack(result)
            }

            override fun onRequestFailed(code: Int, msg: String?) {
                // Unlike the other two requests, this error has the form "code:msg", and a null
                // msg becomes an empty string; for example, 404 with null gives "404:". Callers
                // that parse failure messages must handle both formats.
                failureListener?.onCallBack("$code:${msg.orEmpty()}")
            }
        })
    }

    /**
     * 构建带归因信息的跳转链接
     * @param appLink 目标应用商店链接（如Play商店链接）
     * @param planCode
     * @param userId 用户id
     * @return 附加归因信息后的完整标签链接
     * */
    @JvmStatic
    fun buildAttributionLink(
        appLink: String,
        planCode: String,
        userId: String
    ): String {
        // The label is a JSON object such as {"planCode":"p","userId":"u"}. Uri.encode turns it
        // into %7B%22planCode%22%3A%22p%22%2C%22userId%22%3A%22u%22%7D, so it travels as a single
        // query value.
        val label = JSONObject()
            .apply {
                runCatching {
                    put("planCode", planCode)
                    put("userId", userId)
                }
            }
        // The separator depends on whether appLink already has a query: "a?id=1" becomes
        // "a?id=1&adj_label=...", while "a" becomes "a?adj_label=...".
        return if (appLink.contains("?")) {
            "$appLink&adj_label=${Uri.encode(label.toString())}"
        } else {
            "$appLink?adj_label=${Uri.encode(label.toString())}"
        }
    }
}
