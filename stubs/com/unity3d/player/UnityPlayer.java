// Stand-in for the Unity engine's player view: a plain view group that records what the host
// hands it and prints each message the Java side sends to Unity's C# objects.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to Unity, as "object.method: message", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    private final IUnityPlayerLifecycleEvents lifecycleEvents;
    public final List<String> events = new ArrayList<>();

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        this.lifecycleEvents = lifecycleEvents;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    public void newIntent(Intent intent) { events.add("newIntent"); }

    public void destroy() {
        events.add("destroy");
        lifecycleEvents.onUnityPlayerUnloaded();
    }

    public void pause() { events.add("pause"); }

    public void resume() { events.add("resume"); }

    public void lowMemory() { events.add("lowMemory"); }

    public void configurationChanged(Configuration config) { events.add("configurationChanged"); }

    public void windowFocusChanged(boolean hasFocus) { events.add("windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        events.add("injectEvent");
        return true;
    }
}
