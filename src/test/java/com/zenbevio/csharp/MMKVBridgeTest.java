/*
 * MMKVBridge holds one open MMKV store behind static calls: init opens a named store,
 * resetInstance drops it, and getters and putters act on whichever store is open. Tests write
 * values, reopen the store to see that they persisted, and copy a value into native memory reached
 * through an int handle. They also check key removal, file deletion, and behaviour with no store
 * open. The last test checks recovery from a damaged CRC file, which is reported to Unity.
 */
package com.zenbevio.csharp;

import android.content.Context;

import com.sun.jna.Pointer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MMKVBridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesValuesAcrossInstancesAndHandsThemToNativeMemory() {
        MMKVBridge.init(context, "store", "", "");
        MMKVBridge.putInt("i", 42);
        MMKVBridge.putFloat("f", 1.5f);
        MMKVBridge.putBool("b", true);
        // "é" takes two bytes in UTF-8, so "héllo" is six bytes, the buffer length checked below.
        MMKVBridge.putString("s", "héllo");
        MMKVBridge.putBytes("y", new byte[]{1, 2, 3});
        // Reopening makes the reads below come from the store's files rather than the dropped
        // instance.
        MMKVBridge.resetInstance();
        MMKVBridge.init(context, "store", "", "");
        assertEquals(42, MMKVBridge.getInt("i", 0));
        assertEquals(1.5f, MMKVBridge.getFloat("f", 0f), 0f);
        assertTrue(MMKVBridge.getBool("b", false));
        assertEquals("héllo", MMKVBridge.getString("s", null));
        assertArrayEquals(new byte[]{1, 2, 3}, MMKVBridge.getBytes("y"));

        int handle = MMKVBridge.readBytesToNativeBuffer("s");
        // Valid handles are at least 1; a missing key gives -1.
        assertTrue(handle >= 1);
        assertEquals(6, MMKVBridge.getBufferLength(handle));
        long pointer = MMKVBridge.getBufferPointer(handle);
        assertNotEquals(0, pointer);
        // JNA reads the six bytes at that native address back into a Java array.
        assertEquals("héllo", new String(new Pointer(pointer).getByteArray(0, 6), java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(-1, MMKVBridge.readBytesToNativeBuffer("missing"));
        MMKVBridge.destroyBuffer(handle);
        // After destroyBuffer the handle reports zero length and a zero pointer.
        assertEquals(0, MMKVBridge.getBufferLength(handle));
        assertEquals(0, MMKVBridge.getBufferPointer(handle));
    }

    @Test
    public void removesClearsAndDeletesFiles() {
        MMKVBridge.init(context, "gone", "", "k");
        MMKVBridge.putInt("a", 1);
        MMKVBridge.putInt("b", 2);
        MMKVBridge.removeKey("a");
        assertFalse(MMKVBridge.containsKey("a"));
        assertTrue(MMKVBridge.containsKey("b"));
        MMKVBridge.clearAll();
        assertFalse(MMKVBridge.containsKey("b"));

        MMKVBridge.putInt("c", 3);
        MMKVBridge.resetInstance();
        // Deletion happens after resetInstance, with no instance open on the files.
        MMKVBridge.deleteMMKVFiles("gone");
        assertFalse(new File(MMKVBridge.getRootDir(), "gone").exists());
        MMKVBridge.init(context, "gone", "", "k");
        // Reopening falls back to the default -1, so "c" went with the files.
        assertEquals(-1, MMKVBridge.getInt("c", -1));
    }

    @Test
    public void gettersBeforeInitReturnDefaults() {
        MMKVBridge.init(context, "defaults", "", "");
        MMKVBridge.putString("s", "x");
        MMKVBridge.resetInstance();
        // With no store open, every getter returns its default even though "s" is on disk.
        // getBytes gives null, containsKey false, and the buffer call -1.
        assertEquals(7, MMKVBridge.getInt("s", 7));
        assertEquals("d", MMKVBridge.getString("s", "d"));
        assertNull(MMKVBridge.getBytes("s"));
        assertFalse(MMKVBridge.containsKey("s"));
        assertEquals(-1, MMKVBridge.readBytesToNativeBuffer("s"));
    }

    @Test
    public void damagedFileReachesUnityAndKeepsWhatIsReadable() throws Exception {
        MMKVBridge.init(context, "damaged", "", "");
        MMKVBridge.putString("s", "kept");
        MMKVBridge.resetInstance();
        try (RandomAccessFile crc = new RandomAccessFile(new File(MMKVBridge.getRootDir(), "damaged.crc"), "rw")) {
            // Overwriting the first eight bytes of the .crc file makes the stored checksum fail to
            // match.
            crc.writeLong(0);
        }
        UnityPlayer.messages.clear();
        MMKVBridge.init(context, "damaged", "", "");
        // The recovery report has the form "store name|reason" and is the first message after the
        // clear; the readable value survives.
        assertEquals("MMKVBridgeObject.OnMMKVRecover: damaged|CRCFail", UnityPlayer.messages.get(0));
        assertEquals("kept", MMKVBridge.getString("s", null));
    }
}
