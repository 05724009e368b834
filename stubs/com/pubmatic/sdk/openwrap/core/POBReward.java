// Stand-in for PubMatic OpenWrap's reward handed to onReceiveReward (the adapter reads nothing from it).
package com.pubmatic.sdk.openwrap.core;

public class POBReward {
}
