/*
 * These tests check how InstallLink turns the saved install referrer into one JSON delivery
 * holding the raw referrer and a parsed form. The referrer comes either from the store stub
 * through InstallReferrerTracker or is written straight into Session. tearDown clears the stub so
 * tests don't share it. The second test builds an AES-GCM encrypted utm_content payload with the
 * test key to check that InstallLink decrypts it with the key it is given.
 */
package com.plugin.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.analytics.InstallReferrerTracker;
import com.google.analytics.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class InstallLinkTest {
    /**
     * 64 hex digits, so 32 bytes: an AES-256 key, used both to encrypt the payload and as the key
     * passed to InstallLink.init.
     */
    static final String KEY = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        InstallReferrerClient.setStoreReferrer(null);
    }

    JSONObject referrerDelivered(String key) throws Exception {
        List<String> heard = new ArrayList<>();
        // Only the first callback is observed; the other three ignore what they get.
        InstallLink.init(context, key, heard::add, d -> { }, d -> { }, d -> { });
        // Each init must deliver the referrer exactly once.
        assertEquals(1, heard.size());
        return new JSONObject(heard.get(0));
    }

    @Test
    public void playStoreReferrerIsSavedAndDeliveredParsed() throws Exception {
        InstallReferrerClient.setStoreReferrer("utm_source%3Dfacebook_ads%26utm_campaign%3Dspring");
        InstallReferrerTracker.INSTANCE.start(context);
        JSONObject res = referrerDelivered("");
        // The stub's referrer is percent-encoded; originalReferrer holds it decoded.
        assertEquals("utm_source=facebook_ads&utm_campaign=spring", res.getString("originalReferrer"));
        // The utm_source value maps to a network name, and only network and campaign appear in the
        // parsed referrer.
        assertEquals("{\"network\":\"facebook\",\"campaign\":\"spring\"}", res.getJSONObject("referrer").toString());
    }

    @Test
    public void clickIdsSetNetworkAndUtmContentIsDecryptedWithTheAppKey() throws Exception {
        Session.INSTANCE.saveReferrer("utm_source=google-play&adjust_external_click_id=tiktok_abc");
        // The external click id splits at the underscore into network and click_id.
        assertEquals("{\"network\":\"tiktok\",\"click_id\":\"abc\"}", referrerDelivered("").getJSONObject("referrer").toString());

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] nonce = new byte[12];
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(KEY), "AES"), new GCMParameterSpec(128, nonce));
        // GCM's doFinal appends the 128-bit tag to the ciphertext, so the hex data holds both, as
        // the decryption needs.
        String data = toHex(cipher.doFinal("{\"ad\":7}".getBytes("UTF-8")));
        // utm_content carries a JSON object whose source has the hex ciphertext and nonce, while
        // gclid supplies the click id.
        Session.INSTANCE.saveReferrer("gclid=g1&utm_content={\"source\":{\"data\":\"" + data + "\",\"nonce\":\"" + toHex(nonce) + "\"}}");
        JSONObject referrer = referrerDelivered(KEY).getJSONObject("referrer");
        assertEquals("google", referrer.getString("network"));
        assertEquals("g1", referrer.getString("click_id"));
        // The decrypted JSON lands under fb_referrer.
        assertEquals(7, referrer.getJSONObject("fb_referrer").getInt("ad"));
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        // Two characters make one byte, so "0a1f" gives {10, 31}. Because length / 2 rounds down,
        // an odd trailing character is ignored.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // "%02x" pads to two digits, and a negative byte prints unsigned, so -1 gives "ff".
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
