/*
 * These tests check scheduled local notifications. Notification.setNotice schedules a JobScheduler
 * job for AlarmService, with the delay given in seconds and the job id given as a string. runJob
 * plays the scheduler's part: it cancels the pending job, calls onStartJob itself, and runs the
 * main looper so the broadcast is delivered. It then reads notification 0. The last test checks
 * the first-start permission request and the push-state callback.
 */
package com.zenbevio.csharp;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own activity and
     * services.
     */
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
    private final NotificationManager manager = activity.getSystemService(NotificationManager.class);

    /** Runs the job as JobScheduler would once it is due, then delivers the broadcast. */
    private android.app.Notification runJob(int id) {
        // Cancelling first means any job still pending afterwards was scheduled by the job run
        // itself.
        scheduler.cancel(id);
        Robolectric.buildService(AlarmService.class).create().get().onStartJob(
                new JobParameters(null, "", id, null, null, null, 0, false, false, false, null, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(0);
    }

    private static String text(android.app.Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void setNoticeShowsTheNoticeTextWhenItsJobRuns() {
        Notification.setNotice("2", "101");
        // A delay of "2" seconds becomes 2000 ms.
        assertEquals(2000, scheduler.getPendingJob(101).getMinLatencyMillis());
        assertEquals(AlarmService.class.getName(), scheduler.getPendingJob(101).getService().getClassName());

        android.app.Notification n = runJob(101);
        // The two-argument form shows the app name and a fixed text resource.
        assertEquals(activity.getString(R.string.app_name), text(n, android.app.Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.notification_content_cooking), text(n, android.app.Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The "push" extra is the job id as an int.
        assertEquals(101, open.getIntExtra("push", -1));
    }

    @Test
    public void storedTextsCancellingAndTheDailyNotice() {
        Notification.setNotice("2", "7", "Hi", "Body");
        // The four-argument form stores the title and body that are shown when the job runs.
        android.app.Notification n = runJob(7);
        assertEquals("Hi", text(n, android.app.Notification.EXTRA_TITLE));
        assertEquals("Body", text(n, android.app.Notification.EXTRA_TEXT));

        Notification.setNotice("2", "7", "Hi", "Body");
        Notification.closeNotic("7");
        // closeNotic removes the pending job.
        assertNull(scheduler.getPendingJob(7));

        Notification.setNotice("2", "1");
        assertEquals(1, shadowOf(runJob(1).contentIntent).getSavedIntent().getIntExtra("push", -1));
        // Running job 1 schedules it again with 86,400,000 ms, which is 24 hours.
        assertEquals(86400000, scheduler.getPendingJob(1).getMinLatencyMillis());
    }

    @Test
    public void asksPermissionOnFirstStartOnlyAndReportsTheSwitch() {
        // The first activity start asks for POST_NOTIFICATIONS, and a second start asks for
        // nothing.
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        UnityPlayerActivity second = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertNull(shadowOf(second).getLastRequestedPermission());

        UnityPlayer.messages.clear();
        Notification.getPushStatus();
        shadowOf(manager).setNotificationsEnabled(false);
        Notification.getPushStatus();
        // Each getPushStatus call sends the current switch, so the calls give true and then false.
        assertEquals("SDKMessenger.OnGetPushStateCallback: true", UnityPlayer.messages.get(0));
        assertEquals("SDKMessenger.OnGetPushStateCallback: false", UnityPlayer.messages.get(1));
    }
}
