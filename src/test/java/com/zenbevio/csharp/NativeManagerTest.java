/*
 * These tests check that NativeManager's static calls reach Android through Robolectric shadows of
 * the activity built in setUp. They cover the battery broadcast, connectivity, activity starts,
 * the clipboard, the vibrator and content URIs for sharing. Stubbed Crashlytics and Helpshift
 * record crash reports and help-centre calls, and Unity messages carry the unread count. Each test
 * reads back what the shadow or stub recorded.
 */
package com.zenbevio.csharp;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.helpshift.Helpshift;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {
    UnityPlayerActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    void network(int type) {
        // A negative type clears the active network; any other type installs a connected network
        // of that type.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void deviceFactsFollowAndroid() {
        // Level 30 out of scale 50 is reported as 60 percent.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Runs the main looper so the sticky broadcast is delivered before the level is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(60, NativeManager.getBatteryLevel());

        network(ConnectivityManager.TYPE_WIFI);
        // The codes are 1 for Wi-Fi, 2 for mobile and 0 for no network.
        assertEquals(1, NativeManager.getInternetConnectionStatus());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(2, NativeManager.getInternetConnectionStatus());
        network(-1);
        assertEquals(0, NativeManager.getInternetConnectionStatus());

        // An empty package name counts as not installed.
        assertFalse(NativeManager.IsAppInstalled(""));
        String id = NativeManager.getUserID();
        assertFalse(id.isEmpty());
        // The user id is not empty and repeats across calls.
        assertEquals(id, NativeManager.getUserID());
    }

    @Test
    public void urlAndClipboardReachAndroid() {
        NativeManager.openURL("https://example.com/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        NativeManager.CopyClipboardByText("code 42");
        // The clipboard write is posted to the main looper, so it runs before the read.
        shadowOf(getMainLooper()).idle();
        assertEquals("code 42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void sharedImageGoesOutAsAReadableContentUri() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        NativeManager.shareToFriends("https://example.com", "Hi", "Share", image.getPath());
        // The started activity is a chooser, with the share intent inside EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file path goes out as a content URI with a read grant. Reading it through the
        // resolver returns the file's bytes.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void vibrateReachesVibrator() {
        NativeManager.vibrate(40);
        assertEquals(40, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void crashReportKeepsEachStackLine() {
        // The "stack traceback:" header line is not kept. Each of the two lines after it becomes
        // one frame whose file name is the line text.
        NativeManager.reportCrash("boom", "stack traceback:\nmain.lua:10\nutil.lua:3");
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().recordedExceptions;
        Throwable t = recorded.get(recorded.size() - 1);
        assertEquals("boom", t.getMessage());
        assertEquals(2, t.getStackTrace().length);
        assertEquals("main.lua:10", t.getStackTrace()[0].getFileName());
    }

    @Test
    public void helpCentreGetsParsedMapAndUnreadCountReachesUnity() {
        NativeManager.ShowFAQs("{\"tags\":[\"vip\"],\"lang\":\"en\"}");
        // The shown entry is compared with "faqs " plus the map that jsonToMap builds from the
        // same JSON.
        assertTrue(Helpshift.shown.contains("faqs " + NativeManager.jsonToMap("{\"tags\":[\"vip\"],\"lang\":\"en\"}")));

        // The stub's unread count of 3 is sent on to Unity.
        Helpshift.unreadMessageCount = 3;
        NativeManager.RequestUpdateUnreadConversationNum();
        assertTrue(UnityPlayer.messages.contains("SDKMessenger.UpdateUnreadConversationNum: 3"));
    }
}
