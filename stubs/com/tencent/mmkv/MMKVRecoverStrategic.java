// Stand-in for MMKV's answers to a damaged file: drop its contents or keep what can be read.
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard,
    OnErrorRecover
}
