/*
 * Robolectric tests that drive UnityPlayerActivity through its lifecycle. The first checks that
 * setup publishes the activity in a static field, puts a UnityPlayer first under the content view,
 * and passes a "push" extra of int 5 on as a message and a stored value, while int -1 and the
 * string "7" pass nothing. The second resets AppWatcher's process-wide state by reflection, then
 * checks that destroying one activity and launching another is heard as foreground, background,
 * foreground. The third advances real time and looper time together until the launch animation has
 * removed the player's child views.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.vending.AppVisibilityListener;
import com.google.vending.AppWatcher;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void startsUnityAndPassesIntPushExtrasOn() {
        // setup() runs create, start and resume, so the activity is resumed and its content view
        // is filled before the assertions run.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        assertSame(activity, UnityPlayerActivity.app);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(MyMultiDexApplication.activityNum > 0);

        // messages is a shared static list, so it is cleared first; index 0 can then only be the
        // message sent by a newIntent below.
        UnityPlayer.messages.clear();
        controller.newIntent(new Intent(activity, UnityPlayerActivity.class).putExtra("push", -1));
        controller.newIntent(new Intent(activity, UnityPlayerActivity.class).putExtra("push", "7"));
        // Neither a -1 int nor a string value produces a message, so only the int 5 below may be
        // forwarded.
        assertTrue(UnityPlayer.messages.isEmpty());
        controller.newIntent(new Intent(activity, UnityPlayerActivity.class).putExtra("push", 5));
        assertEquals("SDKMessenger.OnPushNoticeCallBack: 5", UnityPlayer.messages.get(0));
        assertEquals("5", NativeManager.getPushOpenValue());
    }

    @Test
    public void relaunchAfterBackingOutIsHeardAsForegroundOnce() throws Exception {
        // The watcher lives as long as the process: forget the activities of earlier tests.
        ((List<?>) watcherField("activities").get(null)).clear();
        // With the list emptied and the count at 0, the first start below counts as the move from
        // no started activity to one.
        watcherField("startedCount").set(null, 0);
        List<Boolean> heard = new ArrayList<>();
        AppWatcher.INSTANCE.addListener(new AppVisibilityListener() {
            @Override public void onAppForeground(Activity activity) { heard.add(true); }
            @Override public void onAppBackground(Activity activity) { heard.add(false); }
        });
        // Traced: this setup is heard as foreground (true), and its stop as background (false);
        // the second setup adds one more true, giving exactly [true, false, true].
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(Arrays.asList(true, false, true), heard);
    }

    /**
     * The watcher's fields are read as statics (get(null)); setAccessible lets the test reach them
     * whatever their access.
     */
    static Field watcherField(String name) throws NoSuchFieldException {
        Field field = AppWatcher.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void launchAnimationRemovesItsViewsWhenItEnds() throws InterruptedException {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Before the animation runs, the player holds two child views.
        assertEquals(2, player.getChildCount());

        NativeManager.createLaunch();
        // The animation runs on wall-clock time: let about 3.5 s pass on both clocks.
        for (int i = 0; i < 70 && player.getChildCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(0, player.getChildCount());
        // The end of the animation only removes views; it must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
