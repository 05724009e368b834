// Stand-in for the Facebook SDK's entry class: its presence tells the trackers the SDK is there.
package com.facebook;

public final class FacebookSdk {
}
