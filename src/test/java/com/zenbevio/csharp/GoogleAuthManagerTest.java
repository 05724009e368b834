/*
 * These tests cover GoogleAuthManager's credential login using a stubbed GoogleIdTokenCredential
 * account. Results reach Unity as JSON in OnGoogleLoginComplete messages sent from a background
 * executor, so assertSent polls for them. setUp builds the activity and clears the account, so a
 * login without setAccount fails.
 */
package com.zenbevio.csharp;

import android.os.Bundle;

import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthManagerTest {
    static final String SENT = "SDKMessenger.OnGoogleLoginComplete: ";

    @Before
    public void start() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GoogleIdTokenCredential.setAccount("", "", "");
        UnityPlayer.messages.clear();
    }

    /** Waits for the result the background executor sends and checks it. */
    static void assertSent(boolean success, String idToken) throws Exception {
        // 100 tries 50 ms apart give up after about five seconds.
        for (int i = 0; i < 100; i++) {
            for (String m : UnityPlayer.messages) {
                if (m.startsWith(SENT)) {
                    // Clearing the list before checking makes the next assertSent wait for a new
                    // message.
                    UnityPlayer.messages.clear();
                    JSONObject json = new JSONObject(m.substring(SENT.length()));
                    assertEquals(success, json.getBoolean("isLoginSuccess"));
                    assertEquals(idToken, json.getString("idToken"));
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("nothing sent");
    }

    @Test
    public void loginSendsTokenOfAccountUntilLogOut() throws Exception {
        GoogleAuthManager.googleLogin();
        // A failed login sends an empty idToken.
        assertSent(false, "");

        GoogleIdTokenCredential.setAccount("1001", "id-token", "Ann");
        GoogleAuthManager.googleLogin();
        assertSent(true, "id-token");

        GoogleAuthManager.googleLogOut();
        // Waits until logging out has written to the "GoogleLog" tag, so the next login can't run
        // before the logout finishes.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("GoogleLog").isEmpty(); i++) Thread.sleep(50);
        GoogleAuthManager.googleLogin();
        assertSent(false, "");
    }

    @Test
    public void otherOrUnreadableCredentialFails() throws Exception {
        // A credential of another type fails, and so does the Google ID token type with an empty
        // Bundle it can't read.
        GoogleAuthManager.handleSignIn(new GetCredentialResponse(new CustomCredential("other", new Bundle())));
        assertSent(false, "");
        GoogleAuthManager.handleSignIn(new GetCredentialResponse(new CustomCredential(
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", new Bundle())));
        assertSent(false, "");
    }
}
