// Stand-in for ReLinker: loads a native library from java.library.path (there is no APK to unpack here).
package com.getkeepsafe.relinker;

import android.content.Context;

public class ReLinker {
    public static void loadLibrary(Context context, String library) {
        System.loadLibrary(library);
    }
}
