// Stand-in for the Unity engine's player view: a plain view group that takes the host's calls and
// prints each message the Java side sends to Unity's C# objects.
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

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        this.lifecycleEvents = lifecycleEvents;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    public void newIntent(Intent intent) {}

    public void destroy() {
        lifecycleEvents.onUnityPlayerUnloaded();
    }

    public void pause() {}

    public void resume() {}

    public void lowMemory() {}

    public void configurationChanged(Configuration config) {}

    public void windowFocusChanged(boolean hasFocus) {}

    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
