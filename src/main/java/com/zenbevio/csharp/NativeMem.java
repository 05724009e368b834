/*
 * Loads the nativemem shared library, trying ReLinker first and System.loadLibrary second, and
 * records in isInitialized whether either worked. createBuffer and freeBuffer are its native entry
 * points and work only after a successful load.
 */
package com.zenbevio.csharp;

import android.content.Context;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

public class NativeMem {
  private static final String TAG = "NativeMem";
  public static boolean isInitialized = false;

  // 带 Context 的初始化，优先ReLinker
  public static void loadLibrary(Context context) {
    // Cleared first, so a failed reload reports false even after an earlier success.
    isInitialized = false;
    try {
      Log.i(TAG, "Trying to load native library with ReLinker...");
      ReLinker.loadLibrary(context, "nativemem");
      Log.i(TAG, "ReLinker successfully loaded nativemem");
      isInitialized = true;
    } catch (Throwable t) {
      Log.w(TAG, "ReLinker failed, fallback to System.loadLibrary", t);
      try {
        System.loadLibrary("nativemem");
        Log.i(TAG, "System.loadLibrary successfully loaded nativemem");
        isInitialized = true;
      } catch (Throwable e) {
        Log.e(TAG, "Both ReLinker and System.loadLibrary failed", e);
        isInitialized = false;
      }
    }
  }

  public static native long createBuffer(int size);

  public static native void freeBuffer(long pointer);
}
