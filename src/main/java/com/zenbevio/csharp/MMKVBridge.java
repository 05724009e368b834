/*
 * Wraps one MMKV store behind static methods for Unity-side callers. init must run first: it loads
 * nativemem, initializes MMKV under the given path or the app's files directory, registers this
 * class for recovery callbacks and opens the store for the given ID in single-process mode with an
 * encryption key. The typed get and put methods, plus remove, clear and save, go through get().
 * When there is no store or the call throws, they log and return the caller's default, false or
 * null. Values can also be copied into native buffers kept in bufferMap under int handles until
 * destroyed.
 */
package com.zenbevio.csharp;

import android.content.Context;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;
import com.tencent.mmkv.NativeBuffer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MMKVBridge implements MMKVHandler {
  private static final String TAG = "MMKVBridge";
  /**
   * Null before init, after a failed open and after resetInstance; the accessors then fall back to
   * their defaults.
   */
  private static MMKV instance;
  private static String staticId;
  /**
   * An instance is needed because MMKVHandler's callbacks are instance methods; init registers it
   * and resetInstance unregisters it.
   */
  private static MMKVBridge handlerInstance = new MMKVBridge();

  /**
   * Live native buffers keyed by handle; an entry's memory is released only through destroyBuffer
   * or destroyAllBuffers.
   */
  private static final ConcurrentHashMap<Integer, NativeBuffer> bufferMap =
      new ConcurrentHashMap<>();
  /**
   * Starts at 1 and increments once per stored buffer, so early handles never equal the -1 failure
   * result or the 0 that lookups return for unknown handles.
   */
  private static int nextBufferId = 1;

  // -------- Init --------
  public static void init(Context context, String staticIdParam, String path, String cryptKeyParam) {
    // A missing ID stops init before anything is loaded, leaving any earlier store and staticId in
    // place.
    if (staticIdParam == null || staticIdParam.isEmpty()) {
      Log.e(TAG, "staticIdParam is null or empty, please provide a valid ID.");
      return;
    }
    staticId = staticIdParam;

    try {
      // 保证传入 path 有效，否则使用 filesDir
      String safePath = (path != null && !path.isEmpty()) ? path : context.getFilesDir().getAbsolutePath();

      // Loaded before MMKV so readBytesToNativeBuffer can allocate; a load failure is caught
      // inside and only clears NativeMem.isInitialized, so init continues.
      NativeMem.loadLibrary(context);

      Log.i(TAG, "MMKV initializing with path: " + safePath);

      // 使用 ReLinker 加载，但忽略失败避免 MMKV 崩溃
      MMKV.initialize(context, safePath, new MMKV.LibLoader() {
        @Override
        public void loadLibrary(String libName) {
          try {
            // Trying ReLinker first, fallback on system Load
            Log.i(TAG, "Using ReLinker to load: " + libName);
            // Each library MMKV requests is tried with ReLinker, then with System.loadLibrary; if
            // both fail, the failure is only logged and not rethrown.
            ReLinker.loadLibrary(context, libName);
          } catch (Throwable reLinkerError) {
            Log.e(TAG, "ReLinker failed to load library: " + libName, reLinkerError);
            try {
              System.loadLibrary(libName);
              Log.i(TAG, "Fallback System.loadLibrary succeeded for: " + libName);
            } catch (Throwable systemError) {
              Log.e(TAG, "Fallback System.loadLibrary also failed for: " + libName, systemError);
            }
          }
        }
      });

      MMKV.registerHandler(handlerInstance);

      String finalCryptKey = getCryptKey(cryptKeyParam);
      // An exception from initialize or mmkvWithID reaches the catch below before instance is
      // assigned.
      instance = MMKV.mmkvWithID(staticId, MMKV.SINGLE_PROCESS_MODE, finalCryptKey);
      Log.i(TAG, "MMKV initialized with ID: " + staticId);

    } catch (Exception e) {
      Log.e(TAG, "MMKV initialization failed", e);
    }
  }

  /**
   * Returns the given key, or a fixed built-in key with a warning when it is null or empty.
   */
  private static String getCryptKey(String cryptKey) {
    // fallback to default key if empty
    String finalCryptKey = (cryptKey == null || cryptKey.isEmpty())
        ? "YOUR_MMKV_CRYPT_KEY"
        : cryptKey;
    if (cryptKey == null || cryptKey.isEmpty()) {
      Log.w(TAG, "cryptKey is empty, using default key.");
    }
    return finalCryptKey;
  }

  // -------- Recovery --------
  @Override
  public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
    // Unity's MMKVBridgeObject.OnMMKVRecover receives "<id>|CRCFail", and OnErrorRecover asks MMKV
    // to recover the data rather than discard it.
    Log.w(TAG, "CRC check failed for mmapID: " + mmapID);
    UnityPlayer.UnitySendMessage("MMKVBridgeObject", "OnMMKVRecover", mmapID + "|CRCFail");
    return MMKVRecoverStrategic.OnErrorRecover;
  }

  @Override
  public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
    // Same report with the suffix FileLengthError, also answered with OnErrorRecover.
    Log.w(TAG, "File length error for mmapID: " + mmapID);
    UnityPlayer.UnitySendMessage("MMKVBridgeObject", "OnMMKVRecover", mmapID + "|FileLengthError");
    return MMKVRecoverStrategic.OnErrorRecover;
  }

  @Override
  public void mmkvLog(MMKVLogLevel level, String file, int line, String func, String msg) {
  }

  @Override
  public boolean wantLogRedirecting() {
    // False keeps MMKV from routing its logs to mmkvLog, whose body is empty.
    return false;
  }

  // -------- KV 操作 --------
  private static MMKV get() {
    // Only warns; each caller checks the null result itself.
    if (instance == null) {
      Log.w(TAG, "MMKV instance is null, did you call init()?");
    }
    return instance;
  }

  public static boolean containsKey(String key) {
    MMKV temp = get();
    if (temp == null) return false;
    try { return temp.containsKey(key); } catch (Exception e) { Log.w(TAG, "containsKey failed for key: " + key, e); return false; }
  }

  public static void putInt(String key, int value) {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.encode(key, value); } catch (Exception e) { Log.w(TAG, "putInt failed for key: " + key, e); }
  }

  public static int getInt(String key, int defVal) {
    MMKV temp = get();
    if (temp == null) return defVal;
    try { return temp.decodeInt(key, defVal); } catch (Exception e) { Log.w(TAG, "getInt failed for key: " + key, e); return defVal; }
  }

  public static void putFloat(String key, float value) {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.encode(key, value); } catch (Exception e) { Log.w(TAG, "putFloat failed for key: " + key, e); }
  }

  public static float getFloat(String key, float defVal) {
    MMKV temp = get();
    if (temp == null) return defVal;
    try { return temp.decodeFloat(key, defVal); } catch (Exception e) { Log.w(TAG, "getFloat failed for key: " + key, e); return defVal; }
  }

  public static void putBool(String key, boolean value) {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.encode(key, value); } catch (Exception e) { Log.w(TAG, "putBool failed for key: " + key, e); }
  }

  public static boolean getBool(String key, boolean defVal) {
    MMKV temp = get();
    if (temp == null) return defVal;
    try { return temp.decodeBool(key, defVal); } catch (Exception e) { Log.w(TAG, "getBool failed for key: " + key, e); return defVal; }
  }

  public static void putString(String key, String value) {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.encode(key, value); } catch (Exception e) { Log.w(TAG, "putString failed for key: " + key, e); }
  }

  public static String getString(String key, String defVal) {
    MMKV temp = get();
    if (temp == null) return defVal;
    try { return temp.decodeString(key, defVal); } catch (Exception e) { Log.w(TAG, "getString failed for key: " + key, e); return defVal; }
  }

  public static void putBytes(String key, byte[] value) {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.encode(key, value); } catch (Exception e) { Log.w(TAG, "putBytes failed for key: " + key, e); }
  }

  public static byte[] getBytes(String key) {
    MMKV temp = get();
    // Null covers a missing store, a missing key and a failed decode alike.
    if (temp == null) return null;
    try { return temp.decodeBytes(key); } catch (Exception e) { Log.w(TAG, "getBytes failed for key: " + key, e); return null; }
  }

  public static void removeKey(String key) {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.removeValueForKey(key); } catch (Exception e) { Log.w(TAG, "removeKey failed for key: " + key, e); }
  }

  public static void clearAll() {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.clearAll(); } catch (Exception e) { Log.w(TAG, "clearAll failed", e); }
  }

  public static void save() {
    MMKV temp = get();
    if (temp == null) return;
    try { temp.sync(); } catch (Exception e) { Log.w(TAG, "save failed", e); }
  }

  public static void deleteMMKVFiles(String staticIdParam) {
    // The store lives as three files named after the ID in MMKV's root directory: the data file,
    // .crc and .lock. A null root directory ends the call.
    if (staticIdParam == null || staticIdParam.isEmpty()) return;
    String dir = MMKV.getRootDir();
    if (dir == null) return;

    File mmkvFile = new File(dir, staticIdParam);
    File crcFile = new File(dir, staticIdParam + ".crc");
    File lockFile = new File(dir, staticIdParam + ".lock");

    Log.i(TAG, "Deleting MMKV files for ID: " + staticIdParam);
    deleteFileSafe(mmkvFile);
    deleteFileSafe(crcFile);
    deleteFileSafe(lockFile);
  }

  public static void deleteFileSafe(File f) {
    // A missing file is skipped; a failed delete is only logged.
    if (f.exists() && !f.delete()) {
      Log.w(TAG, "Failed to delete: " + f.getAbsolutePath());
    }
  }

  public static void resetInstance() {
    // No-op when no store is open; otherwise the store is closed and the handler unregistered,
    // after which init must run again. bufferMap is left as is.
    if (instance != null) {
      instance.close();
      instance = null;
      MMKV.unregisterHandler();
      Log.i(TAG, "[MMKVBridge] instance reset done");
    }
  }

  public static String getRootDir() {
    return MMKV.getRootDir();
  }

  // -------- NativeBuffer --------
  public static int getValueActualSize(String key) {
    MMKV temp = get();
    if (temp == null || key == null) return 0;
    // Unlike the typed accessors, exceptions from MMKV are not caught here.
    return temp.getValueActualSize(key);
  }

  public static int readBytesToNativeBuffer(String key) {
    MMKV temp = get();
    if (temp == null || key == null) {
      Log.w(TAG, "MMKV not initialized or key null");
      return -1;
    }

    int size = temp.getValueActualSize(key);
    // A size of 0 or less, as for a missing key, returns -1 before any allocation.
    if (size <= 0) return -1;

    NativeBuffer buffer = null;
    long ptr = NativeMem.createBuffer(size);
    // A 0 pointer means nativemem failed to allocate, which maps to -1.
    if (ptr != 0) {
      buffer = new NativeBuffer(ptr, size);
    }

    if (buffer == null) {
      Log.w(TAG, "Failed to allocate native buffer of size: " + size);
      return -1;
    }

    int writtenSize = temp.writeValueToNativeBuffer(key, buffer);
    // On a nonpositive result the buffer is freed at once, so no handle ever refers to an unfilled
    // buffer.
    if (writtenSize <= 0) {
      MMKV.destroyNativeBuffer(buffer);
      Log.w(TAG, "Failed to write buffer for key: " + key);
      return -1;
    }

    // Example: the first successful read returns 1 and the next 2; callers pass that handle to
    // getBufferPointer and getBufferLength.
    int handle = nextBufferId++;
    bufferMap.put(handle, buffer);
    return handle;
  }

  public static int getBufferLength(int bufferId) {
    NativeBuffer buf = bufferMap.get(bufferId);
    return buf == null ? 0 : buf.size;
  }

  public static long getBufferPointer(int bufferId) {
    NativeBuffer buf = bufferMap.get(bufferId);
    return buf == null ? 0 : buf.pointer;
  }

  public static void destroyBuffer(int bufferId) {
    // Removing before freeing makes a second destroy of the same handle a no-op.
    NativeBuffer buf = bufferMap.remove(bufferId);
    if (buf != null) MMKV.destroyNativeBuffer(buf);
  }

  public static void destroyAllBuffers() {
    Log.i(TAG, "Destroying all NativeBuffers in bufferMap...");
    // Frees each buffer, then empties the map; earlier handles then read as 0, while numbering
    // continues from nextBufferId.
    for (Map.Entry<Integer, NativeBuffer> entry : bufferMap.entrySet()) {
      NativeBuffer buf = entry.getValue();
      if (buf != null) MMKV.destroyNativeBuffer(buf);
    }
    bufferMap.clear();
    Log.i(TAG, "All NativeBuffers destroyed.");
  }
}
