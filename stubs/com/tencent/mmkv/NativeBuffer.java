// Stand-in for MMKV's NativeBuffer: an address in native memory and its size.
package com.tencent.mmkv;

public final class NativeBuffer {
    public long pointer;
    public int size;

    public NativeBuffer(long pointer, int size) {
        this.pointer = pointer;
        this.size = size;
    }
}
