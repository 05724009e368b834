// Stand-in for MMKV's log levels: only the type is used here.
package com.tencent.mmkv;

public enum MMKVLogLevel {
}
