/*
 * Starts a Robolectric runner whose only test is run(), which starts a local game server on port
 * 18090, gives the installed package a signature and an install time, launches UnityPlayerActivity
 * and then reads the calls file line by line. Lines beginning with @ go to android(), which plays
 * the Android side; the rest go to call(), which finds the class through findClass, converts each
 * argument with convert and invokes the method. After every line, idle(0) runs due main-looper
 * work and noteJobs records when each new JobScheduler job was first seen, the time that @jobs
 * measures latency from. A throwing line is printed and the run goes on; main exits with 1 only if
 * the runner reports a failure.
 */
package com.zenbevio.start;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.zenbevio.csharp.MyFirebaseMessagingService;
import com.zenbevio.csharp.UnityPlayerActivity;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches UnityPlayerActivity under Robolectric (the Android host), then plays Unity's
 * part by running each line of a calls file, `Class.method arg1|arg2`, and Android's part through
 * the `@` lines (see README).
 */
public class Start {
    /**
     * findClass tries these prefixes in order and the first class that loads wins; the trailing ""
     * lets a calls file give a fully qualified name.
     */
    static final String[] PACKAGES = {"com.zenbevio.csharp.", "com.plugin.analytics.", "com.plugin.test.",
            "com.google.vending.", "com.google.analytics.", "com.zenbevio.utils.", "com.calbetor.lib.base.kotlin.", ""};

    public static void main(String[] args) throws Exception {
        System.setProperty("start.calls", args[0]); // read inside the sandbox, whose copy of this class has its own statics
        RobolectricTestRunner runner = new RobolectricTestRunner(Start.class) {
            // The one test method is run(), found by name, so Start needs no @Test annotation.
            @Override protected List<FrameworkMethod> computeTestMethods() {
                try {
                    return Collections.singletonList(new FrameworkMethod(Start.class.getMethod("run")));
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException(e);
                }
            }
            @Override protected HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) {
                try {
                    return new HelperTestRunner(bootstrappedTestClass) {
                        // An empty collectInitializationErrors skips JUnit's validation of the
                        // sandboxed class, which has no @Test methods for the helper runner to
                        // find.
                        @Override protected void collectInitializationErrors(List<Throwable> errors) {}
                    };
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        RunNotifier notifier = new RunNotifier();
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // cannot be reassigned.
        final boolean[] failed = {false};
        notifier.addListener(new RunListener() {
            @Override public void testFailure(Failure failure) {
                failed[0] = true;
                System.out.println("START FAILED: " + failure.getTrace());
            }
        });
        runner.run(notifier);
        // Exit code 1 tells the caller that run() failed; the trace is already printed above.
        System.exit(failed[0] ? 1 : 0);
    }

    /**
     * Set in run() and used by android() and convert(), so every step acts on this one activity.
     */
    ActivityController<UnityPlayerActivity> controller;

    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.zenbevio.server.GameServer.start(18090); // the game server's stand-in, where the url_* settings point
        // Android installed the app: signed, at a time.
        android.content.pm.PackageInfo installed = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        // Gives the package one signature, built from fixed bytes, so code that reads the app's
        // signatures finds one.
        installed.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("30820122300d06092a864886f70d")};
        installed.firstInstallTime = System.currentTimeMillis();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println("Activity created: " + controller.get().getClass().getName() + " resumed");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.calls")))) {
            line = line.trim();
            // Blank lines and # comments are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (line.startsWith("@")) android(line.substring(1).split(" "));
                else call(line);
            } catch (Throwable e) {
                // Method.invoke wraps a method's exception in InvocationTargetException;
                // unwrapping prints the method's own exception, and the loop goes on to the next
                // line.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("  threw " + cause);
            }
            // idle(0) spends at least 200 ms of real time running due looper tasks without moving
            // the clock; noteJobs then stamps any job this line scheduled.
            idle(0);
            noteJobs();
        }
    }

    /** When each pending JobScheduler job was first seen, that is scheduled. */
    final Map<JobInfo, Long> scheduled = new IdentityHashMap<>();
    Object shownPermissionRequest;

    /**
     * putIfAbsent keeps the first time a job was seen, so its due time counts from then, not from
     * later lines.
     */
    void noteJobs() {
        for (JobInfo job : controller.get().getSystemService(JobScheduler.class).getAllPendingJobs())
            scheduled.putIfAbsent(job, SystemClock.elapsedRealtime());
    }

    /** Android's part: `@intent push=int:5`, `@wait ms`, `@notifications`, `@views`, `@jobs [ms]`, `@push k=v …`,
     *  `@stop`, `@restart`, `@permissions`, `@battery pct`, `@device`. */
    void android(String[] words) throws Exception {
        Activity activity = controller.get();
        switch (words[0]) {
            case "intent":
                Intent intent = new Intent(activity, UnityPlayerActivity.class);
                for (String extra : Arrays.copyOfRange(words, 1, words.length)) {
                    // Splitting at the first = lets a value contain =, as in url=a=b. A key of
                    // data sets the intent's URI; a value such as int:5 becomes the int extra 5;
                    // any other value is a string extra.
                    String[] kv = extra.split("=", 2);
                    if (kv[0].equals("data")) intent.setData(android.net.Uri.parse(kv[1]));
                    else if (kv[1].startsWith("int:")) intent.putExtra(kv[0], Integer.parseInt(kv[1].substring(4)));
                    else intent.putExtra(kv[0], kv[1]);
                }
                controller.newIntent(intent);
                break;
            case "wait":
                idle(Long.parseLong(words[1]));
                break;
            case "notifications":
                NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
                    // The notification's content PendingIntent is unwrapped to the Intent it would
                    // start, so its component and push extra can be printed.
                    Intent open = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                    System.out.println("  notification title=" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                            + " text=" + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                            + (open == null ? "" : " opens " + open.getComponent().getShortClassName() + " push=" + open.getExtras().get("push")));
                }
                break;
            case "views":
                // The player is taken to be the first child of the content view, as
                // UnityPlayerActivityTest checks after setup.
                android.view.ViewGroup player = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                System.out.println("  " + player.getClass().getSimpleName() + " holds " + player.getChildCount() + " views");
                break;
            case "jobs": // `@jobs [ms]`: lets ms pass, then runs each JobScheduler job that is due, as Android would
                // idleFor moves the main looper's clock forward by ms without a real sleep, which
                // also moves SystemClock.elapsedRealtime for the due check below.
                if (words.length > 1) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(words[1])));
                JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
                for (JobInfo job : scheduler.getAllPendingJobs()) {
                    // due = time first seen + minimum latency - now: seen at 1000, latency 5000,
                    // now 3000 gives 3000, so the job is printed and skipped; at now 6000 due is
                    // -1000, printed as 0, and the job runs.
                    long due = scheduled.get(job) + job.getMinLatencyMillis() - SystemClock.elapsedRealtime();
                    System.out.println("  job " + job.getId() + " latency=" + job.getMinLatencyMillis() + " due in " + Math.max(due, 0));
                    if (due > 0) continue;
                    // The job is cancelled before it runs, so a later @jobs cannot run it again
                    // unless the service schedules it anew; the service class is loaded by name,
                    // created, and given the job's id and extras through onStartJob.
                    scheduler.cancel(job.getId());
                    Class<? extends JobService> service = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
                    Robolectric.buildService(service).create().get().onStartJob(new JobParameters(null, "", job.getId(),
                            job.getExtras(), null, null, 0, false, false, false, null, null, null));
                }
                break;
            case "push": // `@push push=3 title=T body=B`: an FCM message, title/body its notification part
                Map<String, String> data = new HashMap<>();
                // Each word is split at its first =; title and body are then taken out, so the
                // remaining pairs form the data payload, and a missing title or body is null.
                for (String kv : Arrays.copyOfRange(words, 1, words.length)) data.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
                String title = data.remove("title"), body = data.remove("body");
                // Each @push creates a new service instance to receive the message.
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                        .onMessageReceived(new RemoteMessage("fcm", null, data, title, body));
                break;
            case "stop":
                // Pause then stop is the activity leaving the screen; @restart then brings it back
                // to resumed.
                controller.pause().stop();
                break;
            case "restart":
                controller.restart().resume();
                break;
            case "permissions": // the permission request made since the last @permissions
                // The shadow keeps only the latest request, so two requests between @permissions
                // calls print only the second.
                Object request = shadowOf(activity).getLastRequestedPermission();
                System.out.println(request == shownPermissionRequest ? "  no new permission request" : "  permission request "
                        + Arrays.toString(((ShadowActivity.PermissionsRequest) request).requestedPermissions));
                shownPermissionRequest = request;
                break;
            case "battery": // `@battery 57`: Android reports the battery level, as a sticky ACTION_BATTERY_CHANGED
                // With scale 100 the level is a percentage: @battery 57 reports 57 of 100.
                activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.parseInt(words[1])).putExtra("scale", 100));
                break;
            case "device": // what reached the screen and the device since the last @device
                android.app.Dialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) System.out.println("  dialog title=" + shadowOf((android.app.AlertDialog) dialog).getTitle() + " message=" + shadowOf((android.app.AlertDialog) dialog).getMessage());
                // Dismissing makes a dialog already reported stop showing, so the next @device
                // does not print it again.
                if (dialog != null) dialog.dismiss();
                // getNextStartedActivity takes each started intent off the shadow's queue, so each
                // is printed once; EXTRA_INTENT shows the intent wrapped inside, as a chooser
                // carries it.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                    System.out.println("  started " + started.toUri(0) + (inner == null ? "" : " of " + inner.toUri(0)));
                }
                android.content.ClipData clip = activity.getSystemService(android.content.ClipboardManager.class).getPrimaryClip();
                System.out.println("  clipboard " + (clip == null ? null : clip.getItemAt(0).getText()));
                org.robolectric.shadows.ShadowVibrator vibrator = shadowOf(activity.getSystemService(android.os.Vibrator.class));
                System.out.println("  vibrator ms=" + vibrator.getMilliseconds()); // -1: a predefined effect, which has no set length
                break;
            default:
                // An unknown step is only printed; the calls file goes on.
                System.out.println("  unknown Android step " + words[0]);
        }
    }

    /** Lets ms of time pass: background threads run in real time, the main looper in step. */
    static void idle(long ms) throws InterruptedException {
        // At least 200 ms of real time passes even for 0. With ms of 0 the looper only runs tasks
        // already due; otherwise it moves 50 ms per 50 ms sleep, so @wait 1000 runs about 20
        // rounds and moves both clocks about a second.
        long end = System.currentTimeMillis() + Math.max(ms, 200);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms > 0 ? 50 : 0));
        }
    }

    /** Unity's part: a static method called by name, each argument converted to its parameter type. */
    void call(String line) throws Exception {
        // Everything before the first space is Class.method and the rest is split on |: "A.m x|y"
        // gives ["x", "y"], "A.m" gives none, and a limit of -1 keeps empty pieces, so "A.m x|"
        // gives ["x", ""].
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        String[] args = space < 0 ? new String[0] : line.substring(space + 1).split("\\|", -1);
        // The last dot separates class from method, so a class name may carry a package part; a
        // target with no dot throws here and the line is reported as threw.
        int dot = target.lastIndexOf('.');
        Class<?> cls = findClass(target.substring(0, dot));
        // The first public method whose name and argument count match is called; overloads with
        // the same count are not told apart by type, and which comes first depends on getMethods,
        // which has no set order.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(target.substring(dot + 1)) || m.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) values[i] = convert(m.getParameterTypes()[i], args[i]);
            // An instance method is called on the class's static INSTANCE field; a class without
            // one throws NoSuchFieldException.
            Object self = Modifier.isStatic(m.getModifiers()) ? null : cls.getField("INSTANCE").get(null);
            Object result = m.invoke(self, values);
            // A byte[] result is printed element by element, since its own toString shows no
            // contents.
            if (m.getReturnType() != void.class) System.out.println("  returned " + (result instanceof byte[] ? Arrays.toString((byte[]) result) : result));
            return;
        }
        // No matching method is printed rather than thrown.
        System.out.println("  no method " + target + " with " + args.length + " arguments");
    }

    static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    Object convert(Class<?> type, String arg) {
        if (type == String.class) return arg.replace("\\n", "\n"); // `\n` in a calls file is a line break
        if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
        if (type == long.class || type == Long.class) return Long.parseLong(arg);
        if (type == float.class || type == Float.class) return Float.parseFloat(arg);
        if (type == double.class || type == Double.class) return Double.parseDouble(arg);
        // parseBoolean gives true only for "true" in any letter case; every other text is false.
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(arg);
        if (type == byte[].class) return arg.getBytes(java.nio.charset.StandardCharsets.UTF_8); // Unity's byte[]: the text's bytes
        // Any parameter type the activity can be assigned to, such as Activity, Context or Object,
        // gets the running activity.
        if (type.isAssignableFrom(UnityPlayerActivity.class)) return controller.get();
        // An interface parameter gets a proxy that prints each callback and its arguments; equals,
        // hashCode and toString are answered by this Start instance.
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, margs) -> {
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, margs);
                System.out.println("  callback " + method.getName() + " " + Arrays.toString(margs));
                return null;
            });
        }
        // Any other parameter type fails the line, which run prints as threw.
        throw new IllegalArgumentException("cannot pass " + arg + " as " + type.getName());
    }
}
