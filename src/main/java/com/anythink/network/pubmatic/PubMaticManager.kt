/*
 * Supplies the network name and SDK version that both adapters report.
 */
package com.anythink.network.pubmatic

object PubMaticManager {
    fun networkName(): String = "PubMatic_Custom"
    fun networkSDKVersion(): String = "4.8.0"

    // Logging is disabled.
    fun logInfo(info: Any) {}
}
