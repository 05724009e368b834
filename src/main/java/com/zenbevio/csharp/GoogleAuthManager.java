/*
 * Runs Google sign-in through the AndroidX Credential Manager and reports the result to Unity's
 * SDKMessenger.OnGoogleLoginComplete as JSON with isLoginSuccess and idToken. init must supply the
 * activity and context first. googleLogin creates the CredentialManager on first use and keeps it
 * in a static field, which googleLogOut needs in order to clear the stored credential state. A
 * success response goes to handleSignIn, which sends only the ID token; each failure path sends
 * false with an empty token.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthManager {
    
    /**
     * The activity launches the credential picker and reads the web client ID resource; the
     * context is used to create the CredentialManager.
     */
    private static Activity mActivity;
    private static Context mContext;
    /**
     * Null until the first googleLogin, so a log-out before any login does nothing.
     */
    private static CredentialManager credentialManager;
    private static final int GOOGLE_SING_IN = 90001;
    /** One worker for every login and log-out callback, so the callbacks run off the UI thread. */
    private static final Executor callbackExecutor = Executors.newSingleThreadExecutor();
    public static void init(Activity activity, Context context){
        mActivity=activity;
        mContext=context;
    }
    
    public static void googleLogin(){
        if(credentialManager==null)
            credentialManager = CredentialManager.Companion.create(mContext);
        
        // The sign-in option is built from the web client ID stored in the google_web_server_id
        // string resource.
        String web_client_ID = mActivity.getResources().getString(R.string.google_web_server_id);
        
        // Instantiate a Google sign-in request
        GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(web_client_ID)
            
            .build();
        
        // Create the Credential Manager request
        GetCredentialRequest request = new GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build();
        CancellationSignal cancellationSignal = new CancellationSignal();
        // If this signal is cancelled, Unity gets the same failure report that an error would
        // produce.
        cancellationSignal.setOnCancelListener(()->{
            Log.i("google id", "Preparing credentials with Google was cancelled.");
            noticUnity(false,"");
        });
        // Both callbacks run on callbackExecutor, so handleSignIn and noticUnity send to Unity
        // from that worker thread.
        credentialManager.getCredentialAsync(mActivity,request,cancellationSignal, callbackExecutor,
            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onResult(GetCredentialResponse getCredentialResponse) {
                    handleSignIn(getCredentialResponse);
                }
    
                @Override
                public void onError(GetCredentialException e) {
                    Log.e("google id", "Unexpected type of credential" + e);
                    handleFailure(e);
                }
            
            }
        );
    }
    
    /**
     * 处理登录成功后返回的凭证。
     * @param result 包含凭证的返回结果
     */
    public static void handleSignIn(GetCredentialResponse result) {
        // 获取通用凭证对象
        Credential credential = result.getCredential();
        Log.i("google", credential.getClass().toString());
       
        // 检查凭证类型是否为 Google ID Token
        if (credential instanceof CustomCredential &&
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
            // Only a CustomCredential with the Google ID token type reaches this point, and any
            // other type is reported as failure; a parse failure from createFrom falls to the
            // outer catch and is also reported as failure.
            try {
               
                // === 关键步骤：解析 ID Token ===
                // 使用 GoogleIdTokenCredential.createFrom 方法，高效、安全地解析原始凭证载荷
                // .getData() 包含了从 Google 返回的 ID Token 相关的所有信息
                GoogleIdTokenCredential loginInfo =
                    GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                
                // --- 提取用户信息 ---
                
                // 1. 获取 ID Token (这是我们后客户端需要的核心凭证)
                //    这个令牌包含了用户信息，并且经过了 Google 的签名
                String idToken = loginInfo.getIdToken();
                
                // 2. 获取 Google 用户ID (也是唯一的，通常以一串数字形式出现)
                //    这个 ID 对于你的应用来说是固定的、不变的，是识别用户的最佳方式。
                //    即使用户更改了邮箱或姓名，这个 sub 依然保持不变。
                String googleUserId = loginInfo.getId();
                
                // 3. 获取显示名称
                String displayName = loginInfo.getDisplayName();
                
                // 4. (可选) 获取个人资料图片的 URI (如果 available)
                Uri profilePictureUri = loginInfo.getProfilePictureUri();
                
                Log.i("Google login Success", "Google User ID (sub - 一串数字): " +googleUserId);
                Log.i("Google login Success", "Display Name: " +displayName);
                Log.i("Google login Success", "Profile Picture URI: " +profilePictureUri);
                Log.i("Google login Success", "ID Token received");
                // 你可以在这里将用户信息更新到你的应用 UI
                JSONObject json = new JSONObject();
                try {
                    // 将 Google 用户 ID, 显示名称和 ID 令牌存入 JSON
                    json.put("email", googleUserId);
                    json.put("name", displayName);
                    json.put("idToken", idToken);
                    
                    Log.i("Google login Info", "email:" + googleUserId + ",name:" + displayName);
                    // Unity receives only the ID token; the user ID, name and picture URI appear
                    // only in the log lines above.
                    noticUnity(true,idToken);
                } catch (JSONException e) {
                    // 如果 JSON 构建失败，记录错误并通知失败
                    Log.e("GoogleLog", "Error building login info JSON", e);
                    noticUnity(false,"");
                }
                
            } catch (Exception e) {
                // 捕获并记录解析过程中可能出现的任何异常
                Log.e("GoogleLog", "Error processing GoogleIdTokenCredential", e);
                noticUnity(false,"");
            }
        } else {
            // 如果凭证类型不是我们预期的 Google ID Token，通知失败
            noticUnity(false,"");
        }
    }
    
    private static void handleFailure(GetCredentialException e) {
        Log.e("google sign", "Error getting (or preparing) credential: " + e);
        noticUnity(false,"");
    }
    /**
     * Builds {"isLoginSuccess": success, "idToken": token}. Failure calls pass an empty token, so
     * Unity sees an empty string rather than a missing key.
     */
    private static void noticUnity(boolean success, String token){
        Map<String,Object> map=new HashMap<>();
        map.put("isLoginSuccess",success);
        map.put("idToken",token);
        JSONObject json = new JSONObject(map);
        Log.i("google","google loginComplete:isLoginSuccess:"+success);
        UnityPlayer.UnitySendMessage("SDKMessenger", "OnGoogleLoginComplete", json.toString());
    }
    
    public static void googleLogOut(){
        // Clearing needs the manager created by googleLogin. The outcome is only logged, and
        // nothing is sent to Unity.
        if(credentialManager!=null){
            ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(()->{
                Log.e("GoogleLog", "Preparing credentials with Google was cancelled.");
            });
            credentialManager.clearCredentialStateAsync(clearCredentialStateRequest,cancellationSignal,callbackExecutor,new CredentialManagerCallback<Void,ClearCredentialException>(){
                @Override
                public void onResult(Void unused) {
                    Log.e("GoogleLog", "google注销登录成功");
                }
    
                @Override
                public void onError(ClearCredentialException throwable) {
                    Log.e("GoogleLog","注销出错"+throwable);
                }
            });
        }
    }
}
