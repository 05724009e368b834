// Stand-in for Tencent MMKV: a key-value store kept in one file per id (plus a .crc file) under the root dir.
package com.tencent.mmkv;

import android.content.Context;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static String rootDir;
    private static MMKVHandler handler;
    private static final Map<String, MMKV> opened = new HashMap<>();

    private final String id;
    private final byte[] key;
    private final Map<String, byte[]> values = new LinkedHashMap<>();

    /** This stand-in is plain Java, so it has no library of its own for the loader to load. */
    public static String initialize(Context context, String dir, LibLoader loader) {
        new File(dir).mkdirs();
        rootDir = dir;
        return rootDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void registerHandler(MMKVHandler h) {
        handler = h;
    }

    public static void unregisterHandler() {
        handler = null;
    }

    /** The key (its first 16 bytes) encrypts the file; null or empty leaves it plain. */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        synchronized (opened) {
            MMKV kv = opened.get(mmapID);
            if (kv == null) {
                // The mode is ignored: each id gets one shared object within this process, with no
                // cross-process locking such as MMKV's multi-process mode gives.
                kv = new MMKV(mmapID, cryptKey == null || cryptKey.isEmpty() ? null
                        : Arrays.copyOf(cryptKey.getBytes(StandardCharsets.UTF_8), 16));
                opened.put(mmapID, kv);
            }
            return kv;
        }
    }

    private MMKV(String id, byte[] key) {
        this.id = id;
        this.key = key;
        load();
    }

    private File file(String suffix) {
        return new File(rootDir, id + suffix);
    }

    private byte[] crypt(int mode, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** A file whose length or checksum does not match its .crc asks the handler; without one it is dropped. */
    private void load() {
        File data = file("");
        if (!data.exists()) return;
        try {
            byte[] stored = Files.readAllBytes(data.toPath());
            byte[] plain = key == null || stored.length < 16 ? stored
                    : crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(stored, 16), Arrays.copyOfRange(stored, 16, stored.length));
            long sum = -1, length = stored.length;
            File crcFile = file(".crc");
            if (crcFile.exists()) {
                try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(crcFile.toPath())))) {
                    sum = in.readLong();
                    length = in.readLong();
                } catch (IOException e) {
                    sum = -1;
                }
            }
            MMKVRecoverStrategic strategic = null;
            if (length != stored.length) {
                strategic = handler == null ? MMKVRecoverStrategic.OnErrorDiscard : handler.onMMKVFileLengthError(id);
            } else if (sum != crc(plain)) {
                strategic = handler == null ? MMKVRecoverStrategic.OnErrorDiscard : handler.onMMKVCRCCheckFail(id);
            }
            if (strategic == MMKVRecoverStrategic.OnErrorDiscard) return;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
            while (in.available() > 0) {
                String k = in.readUTF();
                byte[] v = new byte[in.readInt()];
                in.readFully(v);
                values.put(k, v);
            }
        } catch (IOException | RuntimeException | GeneralSecurityException e) {
            // A damaged tail: what was read before it is kept.
        }
    }

    /**
     * Rewrites the whole file and its .crc on every change, in a layout of its own that MMKV's
     * files do not share; MMKV appends to a memory-mapped file instead.
     */
    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (Map.Entry<String, byte[]> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
            byte[] plain = bytes.toByteArray();
            byte[] stored = plain;
            if (key != null) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                byte[] sealed = crypt(Cipher.ENCRYPT_MODE, iv, plain);
                stored = Arrays.copyOf(iv, 16 + sealed.length);
                System.arraycopy(sealed, 0, stored, 16, sealed.length);
            }
            Files.write(file("").toPath(), stored);
            ByteArrayOutputStream check = new ByteArrayOutputStream();
            DataOutputStream crcOut = new DataOutputStream(check);
            crcOut.writeLong(crc(plain));
            crcOut.writeLong(stored.length);
            Files.write(file(".crc").toPath(), check.toByteArray());
        } catch (IOException e) {
            // A failed write throws here, where MMKV's encode reports a failure by returning
            // false.
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized boolean put(String k, byte[] v) {
        if (v == null) values.remove(k);
        else values.put(k, v);
        save();
        return true;
    }

    /** The stored bytes when they have the given size, else null. */
    private synchronized ByteBuffer fixed(String k, int size) {
        byte[] v = values.get(k);
        return v == null || v.length != size ? null : ByteBuffer.wrap(v);
    }

    public boolean encode(String k, int v) {
        return put(k, ByteBuffer.allocate(4).putInt(v).array());
    }

    public boolean encode(String k, float v) {
        return put(k, ByteBuffer.allocate(4).putFloat(v).array());
    }

    public boolean encode(String k, boolean v) {
        return put(k, new byte[]{(byte) (v ? 1 : 0)});
    }

    /** A null value removes the key. */
    public boolean encode(String k, String v) {
        return put(k, v == null ? null : v.getBytes(StandardCharsets.UTF_8));
    }

    public boolean encode(String k, byte[] v) {
        return put(k, v == null ? null : v.clone());
    }

    public int decodeInt(String k, int defaultValue) {
        ByteBuffer b = fixed(k, 4);
        return b == null ? defaultValue : b.getInt();
    }

    public float decodeFloat(String k, float defaultValue) {
        ByteBuffer b = fixed(k, 4);
        return b == null ? defaultValue : b.getFloat();
    }

    public boolean decodeBool(String k, boolean defaultValue) {
        ByteBuffer b = fixed(k, 1);
        return b == null ? defaultValue : b.get() != 0;
    }

    public synchronized String decodeString(String k, String defaultValue) {
        byte[] v = values.get(k);
        return v == null ? defaultValue : new String(v, StandardCharsets.UTF_8);
    }

    public synchronized byte[] decodeBytes(String k) {
        byte[] v = values.get(k);
        return v == null ? null : v.clone();
    }

    public synchronized boolean containsKey(String k) {
        return values.containsKey(k);
    }

    public void removeValueForKey(String k) {
        put(k, null);
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }

    public synchronized void sync() {
        save();
    }

    public void close() {
        synchronized (opened) {
            opened.remove(id);
        }
    }

    /** The value's size in bytes (a string's UTF-8 bytes), 0 for a missing key. */
    public synchronized int getValueActualSize(String k) {
        byte[] v = values.get(k);
        return v == null ? 0 : v.length;
    }

    /** Copies the value into the buffer's memory; -1 when the key is missing or the buffer too small. */
    public synchronized int writeValueToNativeBuffer(String k, NativeBuffer buffer) {
        byte[] v = values.get(k);
        if (v == null || v.length > buffer.size) return -1;
        new Pointer(buffer.pointer).write(0, v, 0, v.length);
        return v.length;
    }

    public static void destroyNativeBuffer(NativeBuffer buffer) {
        Native.free(buffer.pointer);
    }
}
