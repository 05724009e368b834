/*
 * Connects a Unity scene to the Facebook Android SDK for login and reports the outcome back to
 * Unity as a JSON string. Unity calls init with the host activity, then loginFacebook with the
 * receiving object and method names. Those names are kept in static fields and used by
 * loginComplete for every later report. An existing unexpired token skips the dialog and goes
 * straight to profile tracking. Otherwise a callback is registered on a fresh CallbackManager and
 * the login dialog is started. The host activity must forward its results through onActivityResult
 * so that callback can fire.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookManager {
    /**
     * Host activity that the login dialog is launched from; it is set only by init, so init has to
     * run before loginFacebook.
     */
    public  static  Activity ctxt;
    /**
     * Created anew by each loginFacebook call and null until then, which is why onActivityResult
     * checks it before forwarding.
     */
    public static CallbackManager callbackManager;
    /**
     * Unity object and method names that loginComplete sends to; each loginFacebook call
     * overwrites them, so only the most recent caller receives the result.
     */
    private static String className;
    private static String funName;

    public static void init(Activity ctxt){
        FacebookManager.ctxt=ctxt;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(callbackManager!=null)
            callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    public static void loginFacebook(String objectName, String callbackName) {
        className = objectName;
        funName = callbackName;
        callbackManager = CallbackManager.Factory.create();
        Log.i("lxz--:facebook","loginFacebook:--1");
        // A valid token means the SDK already holds a session, so no dialog is shown.
        // needTrackingChangeName is passed as false, which makes the report carry an empty name.
        if (isLogin()) {
            Log.i("lxz--:facebook","loginFacebook:--3");
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            String userId=accessToken.getUserId();
            Log("lxz--:facebook已登录:"+"getUserId:"+userId);
            OnLoginSuccess(userId,accessToken,false);
        }else{
            Log.i("lxz--:facebook","loginFacebook:--2");
            // The callback is bound to the CallbackManager created above, so results only arrive
            // if the activity result is passed to onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult)
                {
                    Log("lxz--:facebook登陆成功");
                    AccessToken accessToken = loginResult.getAccessToken();
                    String userId=accessToken.getUserId();
                    Log("lxz--:facebook登陆成功:"+"getUserId:"+userId);
                    // 获取用户资料
                    Profile profile = Profile.getCurrentProfile();
                    // 获取用户的名字和头像URL
                    
                    if (profile == null) {
                        // With no cached profile yet, the name and picture are left to
                        // OnLoginSuccess, which waits for the profile and reports the name because
                        // the flag is true.
                        OnLoginSuccess(userId,accessToken,true);
                        return;
                    }
                    // The name defaults to "Unknown" and the picture to an empty string when the
                    // profile lacks them; the picture is requested at 200 by 200.
                    String nameInfo = "Unknown";
                    if (profile.getName() != null) {
                        nameInfo = profile.getName();
                    }
                    
                    // 获取头像URL（使用 getProfilePictureUri 方法）
                    String pictureUrlInfo = "";
                    Uri profilePictureUri = profile.getProfilePictureUri(200, 200);
                    if (profilePictureUri != null) {
                        pictureUrlInfo = profilePictureUri.toString();
                    }
                    
                    // 获取用户ID和Token
                    String tokenInfo = accessToken.getToken();
                    Log("firstName:"+profile.getFirstName()+",middleName:"+profile.getMiddleName()+",lastName:"+profile.getLastName());
                    Log("lxz--:facebook登陆成功:picture:"+pictureUrlInfo);
                    loginComplete(true,userId,pictureUrlInfo,tokenInfo,nameInfo);
                }
                
                @Override
                public void onCancel()
                {
                    Log("lxz--:facebook登陆取消");
                    // Cancel and error both report failure with a null id, picture and token and
                    // an empty name, so Unity cannot tell them apart from the JSON.
                    loginComplete(false,null,null,null,"");
                }
                
                @Override
                public void onError(FacebookException e)
                {
                    Log("lxz--:facebook登陆错误"+e.toString());
                    loginComplete(false,null,null,null,"");
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(ctxt, Arrays.asList(new String[] { "email", "public_profile" }));
        }
    }

    private static void getLoginInfo(AccessToken accessToken)
    {
        // Fetches id, name, email and picture through the Graph me request and reads the picture
        // address from picture.data.url; the name field in the report is left empty.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            if (object != null)
            {
                String idInfo=object.optString("id");
                JSONObject picture = object.optJSONObject("picture");
                JSONObject picObj = picture.optJSONObject("data");
                String originalUrl = picObj.optString("url");
                Log("lxz--:facebook登陆成功:id:" + idInfo);
                Log("lxz--:facebook登陆成功:picture:" + picture);
        
                loginComplete(true,idInfo,originalUrl,accessToken.getToken(),"");
            }else{
                loginComplete(false,null,null,null,"");
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }
    
    /**
     * Wraps the five values in a JSON object with keys isLoginSuccess, id, photoUrl, token and
     * name, and sends it to the Unity target stored by loginFacebook.
     */
    private static void loginComplete(boolean isLoginSuccess, String id, String photoUrl,String token,String name)
    {
        Map<String,Object> map=new HashMap<>();
        map.put("isLoginSuccess",isLoginSuccess);
        map.put("id",id);
        map.put("photoUrl",photoUrl);
        map.put("token",token);
        map.put("name",name);
        JSONObject json = new JSONObject(map);
        Log.i("lxz--","loginComplete:"+"isLoginSuccess:"+isLoginSuccess);
        UnityPlayer.UnitySendMessage(className, funName, json.toString());
    }
    public static boolean isLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out, so loginFacebook shows the
        // dialog again.
        return (accessToken != null) && (!accessToken.isExpired());
    }
    
    public static void Log(String str)
    {
        // Log output goes to Unity's SDKMessenger.LogInfo with a file-name prefix rather than to
        // logcat.
        UnityPlayer.UnitySendMessage("SDKMessenger", "LogInfo", "FacebookManager.java: "+str);
    }
    
    /**
     * Computes a SHA-1 digest of each signing certificate and Base64-encodes it. With several
     * signatures only the last hash is returned, and null is returned if a step throws before any
     * hash is made.
     */
    public static String printKeyHash(Activity activity)
    {
        String key = null;
        try
        {
            // getting application package name, as defined in manifest
            String packageName = activity.getApplicationContext().getPackageName();
            
            // Retriving package info
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);
            
            Log.e("lxz--facebook", "Package Name = " + activity.getApplicationContext().getPackageName());
            
            for (Signature signature : packageInfo.signatures)
            {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // Base64.DEFAULT ends the output with a newline.
                key = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
                
                Log.e("lxz--facebook:Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e("lxz--Name not found", e.toString());
        } catch (NoSuchAlgorithmException e)
        {
            Log.e("lxzNo such an algorithm", e.toString());
        } catch (Exception e)
        {
            Log.e("lxz--Exception", e.toString());
        }
        return key;
    }
    
    public static void  logOut(){
        LoginManager.getInstance().logOut();
    }
    
    /**
     * Asks the SDK to refresh the profile, then waits for the first profile change to build the
     * report. The picture starts as the Graph picture address for userId at 200 by 200 and is
     * replaced by the profile's own URI when one is given.
     */
    public static void OnLoginSuccess(String userId,AccessToken accessToken,boolean needTrackingChangeName) {
        Profile.fetchProfileForCurrentAccessToken();
        ProfileTracker profileTracker = new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                String picture = "https://graph.facebook.com/" + userId + "/picture?width=200&height=200";
                String nameInfo = "Unknown";
                // A missing new profile still reports success, with the default picture and
                // "Unknown"; the name is sent only when needTrackingChangeName is true.
                if (newProfile != null) {
                    // 用户Profile已加载完成，可以获取名字和头像
                    if (newProfile.getName() != null) {
                        // The new profile's name wins and the old profile's name is the fallback;
                        // "Unknown" stays if both are null.
                        nameInfo = newProfile.getName();
                    } else if (oldProfile != null && oldProfile.getName() != null) {
                        nameInfo = oldProfile.getName();
                    }
                    
                    // 获取用户头像URL（使用 getProfilePictureUri 方法）
                    Uri profilePictureUri = newProfile.getProfilePictureUri(200, 200);
                    if (profilePictureUri != null) {
                        picture = profilePictureUri.toString();
                    }
                    
                    // 获取用户姓名
                    String firstName = newProfile.getFirstName();
                    String middleName = newProfile.getMiddleName();
                    String lastName = newProfile.getLastName();
                    
                    UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", 
                        "[Android]firstName:"+firstName+",middleName:"+middleName+",lastName:"+lastName+",name:"+ nameInfo);
                    Log("firstName:"+firstName+",middleName:"+middleName+",lastName:"+lastName+",name:"+nameInfo);
                } else {
                    // Profile为null的情况
                    UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", 
                        "[Android]Profile is null, using default values");
                    Log("Profile is null, using default values");
                }
                
                Log("lxz--:facebook登陆成功:picture:" + picture);
                // There is one report per tracker, because stopTracking runs right after it;
                // without it every later profile change would send another loginComplete.
                loginComplete(true,userId,picture,accessToken.getToken(),!needTrackingChangeName?"":nameInfo);
                // 不再需要跟踪时，停止追踪以避免内存泄漏
                stopTracking();
            }
        };
    
        // 开始追踪用户Profile变化
        profileTracker.startTracking();
    }
}
