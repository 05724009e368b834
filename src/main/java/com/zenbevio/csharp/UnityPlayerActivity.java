/*
 * Hosts the Unity player and wires the app's SDK bridges into its lifecycle. onCreate builds the
 * player view first, then starts native, network, ads, analytics, payment, login, notification and
 * deep-link helpers, and records which push type opened the app. Later intents and lifecycle
 * callbacks go to the Unity player and to the ad and analytics bridges, and input events are
 * injected into the player. It also toggles a near-invisible icon while resumed and offers one
 * background worker thread that runs queued tasks in order.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plugin.analytics.DeepLinkHelper;
import com.plugin.test.ApplovinEvent;
import com.zenbevio.utils.PSNative;
import com.zenbevio.utils.PSNetwork;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    /**
     * Set at the start of onCreate; the mask timer uses it to post to the UI thread and the
     * bridges receive it in onCreate.
     */
    public static UnityPlayerActivity app;

    protected UnityPlayer mUnityPlayer;

    private LaunchAnimator mAnimator;

    /**
     * Toggles between exactly 0.004f and 0f, which the equality test in initMask depends on.
     */
    private float mCurrentAlpha = 0.004f;
    /**
     * Starts true so the mask timer does nothing until the first onResume.
     */
    private boolean mPause = true;
    private Timer mTimer = new Timer();

    public static String pushOpenValue = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, and initLaunch sets the content view next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        app = this;
        initLaunch();

        super.onCreate(savedInstanceState);
        // The "unity" extra goes through the overridable hook and the result is written back into
        // the intent.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        dealSystemUI();

        PSNative.init(this);
        PSNetwork.init(this);
        initMask();

        //applovin
        ApplovinEvent.initSdk(getString(R.string.applovin_id));
        ApplovinEvent.processDeepLink(getIntent());
        DeepLinkHelper.resolvedDeepLink(this, getIntent());

        AdsBridge.loadForm(app);
        AdsBridge.init(app);
        AnalyticsBridge.init(app);
        GooglePayBridge.initPaySdk(app);
        FacebookManager.init(app);
        GoogleAuthManager.init(app, getApplicationContext());

        if(getIntent() != null){
            if(getIntent().hasExtra("push")){
                // The extra may be a string or an int: a string is used as is, otherwise the int
                // is read with -1 as default, e.g. int 3 gives "3". On launch the value is only
                // stored, not sent to Unity.
                pushOpenValue = getIntent().getStringExtra("push");
                if(pushOpenValue == null){
                    pushOpenValue = "" + getIntent().getIntExtra("push", -1);
                }
                Notification.setPushOpenValue(pushOpenValue);
            }
        }

        // Runs after the push value is recorded; it also stores this activity as the notification
        // context and may show the one-time permission prompt.
        Notification.init(app);

        FirebaseNotification.init(this);

        LockScreenBride.onActivityCreate(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //setKeepScreen on
        
        //DeepLink
        AnalyticsBridge.requestDeepLink();

        //HelpShift Setup
        HelpShiftXManager.initHelpShift(app, "YOUR_HELPSHIFT_APP_ID", "examplegame.helpshift.example");
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Unloading Unity sends the task to the background instead of finishing the activity.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Quitting Unity ends the whole process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ApplovinEvent.processDeepLink(intent);
        DeepLinkHelper.resolvedDeepLink(this, intent);

        // Keep the latest intent available to Unity.
        setIntent(intent);
        // Called after setIntent, so getIntent and the player see the same intent.
        mUnityPlayer.newIntent(intent);

        // Only integer "push" extras are reported back to Unity here
        if(intent.hasExtra("push") && intent.getStringExtra("push") == null){
            String val = "" + intent.getIntExtra("push", -1);

            // getIntExtra returns -1 when the value is absent, so -1 counts as no push and nothing
            // is sent; parsing a string built from an int cannot throw.
            if(Integer.parseInt(val) != -1){
                pushOpenValue = val;

                Notification.setPushOpenValue(val);
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnPushNoticeCallBack", val);
            }

        }
        
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    // Quit Unity
    @Override protected void onDestroy() {
        // The player is torn down before the activity itself.
        mUnityPlayer.destroy();
        super.onDestroy();

        // Stops the mask task so it no longer posts to this activity.
        mTimer.cancel();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_DESTROY);
        AnalyticsBridge.onDestroy();
        // Ends the async worker, so it no longer holds this activity.
        if (_asyncThread != null) _asyncThread.interrupt();
    }

    // Pause Unity
    @Override protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();

        // Halts the mask toggling until the next onResume.
        mPause = true;

        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_PAUSE);
        AnalyticsBridge.onPause();
    }
    // Resume Unity
    @Override protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        mPause = false;

        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_RESUME);
        AnalyticsBridge.onResume();
    }

    // Start Unity
    @Override protected void onStart() {
        super.onStart();
        
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_START);
        AnalyticsBridge.onStart();
    }

    // Stop Unity
    @Override protected void onStop() {
        super.onStop();
        
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_STOP);
        AnalyticsBridge.onStop();
    }

    // Back button pressed
    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    // Low memory
    @Override public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim memory
    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; other trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    // Configuration changes
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

        if(hasFocus)
        {
            // Reapplied each time focus returns, since dialogs and system UI can reset the
            // immersive flags.
            dealSystemUI();

        }
    }


    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle system-reserved KeyEvents.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);

        // Other actions take normal dispatch, which reaches onKeyDown and onKeyUp below and from
        // there the player.
        return super.dispatchKeyEvent(event);
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    /*API12*/ public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    //===========================================================================//
    // 把状态栏与导航栏隐藏
    private void dealSystemUI(){
        View  decorView = getWindow().getDecorView();
        try{
            // Sticky immersive mode hides the status and navigation bars; a swipe shows them
            // briefly and they hide again.
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                             View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                             View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                             View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                             View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                             View.SYSTEM_UI_FLAG_FULLSCREEN);
        }catch(Exception e){
            Log.e("[dana] --Exception",e.toString());
        }
    }

    private void initMask(){
        final ImageView imageView = new ImageView(UnityPlayerActivity.this);
        imageView.setImageResource(R.mipmap.app_icon);

        imageView.setAlpha(mCurrentAlpha);

        // A 10×10 pixel view pinned to the bottom-right corner over the Unity view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(10, 10);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        addContentView(imageView, layoutParams);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(!mPause)
                {
                    // The timer runs on its own thread, so the view change is posted to the UI
                    // thread.
                    app.runOnUiThread(new Runnable() {
                        public void run() {
                            // Starting from 0.004, the first tick gives 0, the next 0.004, and so
                            // on every 100 ms after a first 100 ms delay.
                            mCurrentAlpha = (mCurrentAlpha == 0.004f) ? 0f : 0.004f;
                            imageView.setAlpha(mCurrentAlpha);
                        }
                    });
                }
            }
        };

        mTimer.schedule(task, 100, 100);
    }

    //Google Pay
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to both handlers in turn.
        FacebookManager.onActivityResult(requestCode, resultCode, data);

        GooglePayBridge.onActivityResult(requestCode, resultCode, data);
    }

    //===========================================================================//
    // override
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // Hook for subclasses; returning the argument unchanged keeps the command line as it came,
        // including null.
        return cmdLine;
    }
    private void noticeNative(final String noticeName)
    {

    }
    //===========================================================================//

    // ===================================================
    // Launch Image
    // ===================================================
    public ImageView launchImage;
    public ImageView launchImageBg;

    private void initLaunch()
    {
        // Creates the player and makes it the whole content view; the lifecycle and input methods
        // of this class call mUnityPlayer without a null check.
        this.setContentView(this.mUnityPlayer = new UnityPlayer(this, this));
        this.mUnityPlayer.requestFocus();

        mAnimator = new LaunchAnimator(this, mUnityPlayer);
    }

    public void createLaunch()
    {
        // Null only before initLaunch has run, in which case nothing happens.
        if(mAnimator == null)
        {
            return;
        }
        mAnimator.startAnimation();
    }

    public static boolean hasLauncher() {
        return true;
    }

    // ===================================================
    // Launch End
    // ===================================================


    //===========================================================================//
    //async thread
    private Thread _asyncThread = null;
    /**
     * Synchronized because callers add from any thread while the worker removes; only the worker
     * removes, so its isEmpty then remove(0) pair has no competing remover.
     */
    private java.util.List<Runnable> _asyncFuncList = java.util.Collections.synchronizedList(new java.util.LinkedList<Runnable>());
    private void _initAsyncThread() {
        _asyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 5 ms and runs at most one task per poll in FIFO order, which is
                // about 200 tasks per second at most. An exception from a task, or an interrupt
                // from onDestroy, ends the thread.
                while (true) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        return;
                    }
                    if (!_asyncFuncList.isEmpty()) {
                        Runnable r = _asyncFuncList.remove(0);
                        r.run();
                    }
                }
            }
        });
        _asyncThread.start();
    }

    /**
     * Synchronized so two concurrent callers cannot both start a worker. A worker that has ended,
     * after a task threw or onDestroy interrupted it, is replaced here, and tasks still queued run
     * on the new thread.
     */
    public synchronized void runAsyncThread(Runnable r) {
        if (null == _asyncThread || !_asyncThread.isAlive()) {
            _initAsyncThread();
        }
        _asyncFuncList.add(r);
    }
}
