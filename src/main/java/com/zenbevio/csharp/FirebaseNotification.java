/*
 * Bridges Firebase Cloud Messaging to Unity: init stores the activity and starts an asynchronous
 * token request whose result is cached in userTokenID and echoed to Unity. Topic subscriptions are
 * recorded as keys in a named SharedPreferences file. That record both blocks repeat subscriptions
 * and lets unsubscribeFromTopic drop them all.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

public class FirebaseNotification
{
    public static Activity ctxt;
    /**
     * Holds "lxz-null" until the token request succeeds; a failed request leaves it unchanged, so
     * GetFCMTokenID can still return that value.
     */
    public static String userTokenID="lxz-null";
    public static void init(Activity ctxt){
        FirebaseNotification.ctxt=ctxt;
        Log("入口数据tag"+ Notification.pushOpenValue);
    
        RequestFCMTokenID();
    }
    
    public static void subscribeToTopic(String name, String topic)
    {
        SharedPreferences sharedPreferences = ctxt.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A key for the topic means a past subscription succeeded, so the call returns without
        // contacting Firebase.
        if (sharedPreferences.contains(topic))
            return;
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(
            new OnCompleteListener<Void>()
            {
                @Override
                public void onComplete(Task<Void> task)
                {
                    if (task.isSuccessful())
                    {
                        // The key is written only on success, so a failed subscription is tried
                        // again on the next call with the same topic.
                        sharedPreferences.edit().putBoolean(topic, true).apply();
                        Log("订阅体力满主题消息 ：成功"+topic);
                    }
                    else
                    {
                        Log("订阅体力满主题消息 ：失败"+topic);
                    }
                }
            });
    }
    
    public static void unsubscribeFromTopic(String name)
    {
        SharedPreferences sharedPreferences = ctxt.getSharedPreferences(name, Context.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getAll().keySet();
        // Every key in the file is treated as a topic name. The unsubscribe requests are sent
        // without waiting for their results before the file is cleared.
        for (String topic : set)
        {
            Log("删除已订阅的 ："+topic);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        sharedPreferences.edit().clear().apply();
    }
    
    public static void Log(String str){
        UnityPlayer.UnitySendMessage("SDKMessenger", "LogInfo", str);
    }
    
    public static void RequestFCMTokenID(){
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.i("lxz","Fetching FCM registration token failed", task.getException());
                        // On failure the exception text goes to Unity's TestCallback, and the
                        // method returns before userTokenID is touched.
                        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", task.getException().toString());
                        return;
                    }
                
                    // 获取新 FCM registration token
                    String token = task.getResult();
                
                    // Log
                Log.i("lxz","FirebaseCloudMessage:"+"Token:"+token);
                
                UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "FirebaseCloudMessage:"+"Token:"+token);
                userTokenID=token;
                }
            });
    }
    
    public static String GetFCMTokenID(){
        return userTokenID;
    }
}
