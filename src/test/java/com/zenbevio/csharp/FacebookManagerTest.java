/*
 * These tests drive FacebookManager against stubbed LoginManager and AccessToken classes and read
 * login results from UnityPlayer.messages. setUp builds the activity, clears the stub account and
 * logs out, so each test starts logged out. login() calls loginFacebook, then runs the main looper
 * because the result is posted there. It returns the newest callback message parsed as JSON. The
 * last test computes the expected key hash itself from a fake signature.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Empty id, token and photo make a login attempt fail.
        LoginManager.setAccount("", "", "");
        FacebookManager.logOut();
        UnityPlayer.messages.clear();
    }

    JSONObject login() throws Exception {
        FacebookManager.loginFacebook("Obj", "Cb");
        // Runs the tasks posted to the main looper, which send the result.
        shadowOf(Looper.getMainLooper()).idle();
        String last = null;
        // 8 is the length of "Obj.Cb: ". Keeping the last match picks the newest result when
        // several were sent.
        for (String m : UnityPlayer.messages) if (m.startsWith("Obj.Cb: ")) last = m.substring(8);
        UnityPlayer.messages.clear();
        return new JSONObject(last);
    }

    @Test
    public void loginWithoutAccountFails() throws Exception {
        assertFalse(login().getBoolean("isLoginSuccess"));
        assertFalse(FacebookManager.isLogin());
    }

    @Test
    public void loginWithAccountSendsIdPhotoTokenAgainWhenLoggedInUntilLogOut() throws Exception {
        LoginManager.setAccount("42", "tok", "https://pic.test/42.png");
        // The second pass covers logging in while already logged in, which must still send the
        // same id, photo and token.
        for (int i = 0; i < 2; i++) {
            JSONObject result = login();
            assertTrue(result.getBoolean("isLoginSuccess"));
            assertEquals("42", result.getString("id"));
            assertEquals("https://pic.test/42.png", result.getString("photoUrl"));
            assertEquals("tok", result.getString("token"));
            assertTrue(FacebookManager.isLogin());
        }
        FacebookManager.logOut();
        assertFalse(FacebookManager.isLogin());
    }

    @Test
    public void expiredTokenIsLoggedOut() {
        // A token that expired a millisecond ago makes isLogin false.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", System.currentTimeMillis() - 1));
        assertFalse(FacebookManager.isLogin());
    }

    @Test
    public void keyHashIsBase64Sha1OfSignatureOrNullWithout() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Without signatures printKeyHash returns null.
        info.signatures = null;
        assertEquals(null, FacebookManager.printKeyHash(activity));
        // Signature parses "0102" as hex, giving bytes {1, 2}. The expected hash is Base64 with
        // DEFAULT flags, which adds a trailing newline.
        info.signatures = new Signature[]{new Signature("0102")};
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(new byte[]{1, 2});
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), FacebookManager.printKeyHash(activity));
    }
}
