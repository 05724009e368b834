// Stand-in for the Facebook SDK's login: no account until setAccount; the login dialog's result is the account or a cancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static final LoginManager instance = new LoginManager();
    private static volatile String[] account;
    private CallbackManager callbackManager;

    public static LoginManager getInstance() { return instance; }

    /** The Facebook account that signs in on this device; null or an empty id removes it. */
    public static void setAccount(String id, String token, String photoUrl) {
        account = id == null || id.isEmpty() ? null : new String[]{id, token, photoUrl};
    }

    /** {id, token, photoUrl}, or null with no account. */
    public static String[] getAccount() { return account; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String[] user = account;
            if (resultCode != Activity.RESULT_OK || user == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(user[1], user[0], System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    /** The dialog returns later on the main thread: signed in with the account, or cancelled with none. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        CallbackManager target = callbackManager;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onActivityResult(LOGIN_REQUEST_CODE, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
