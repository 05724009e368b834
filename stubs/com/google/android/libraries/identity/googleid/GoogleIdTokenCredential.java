// Stand-in for the Google ID library: a Google ID token credential; setAccount gives the device a Google account to sign in with.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String ID = "id", ID_TOKEN = "idToken", DISPLAY_NAME = "displayName";

    private GoogleIdTokenCredential(Bundle data) { super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data); }

    /** Stores the account's credential in the Credential Manager stand-in; an empty id removes it. */
    public static void setAccount(String id, String idToken, String displayName) {
        if (id == null || id.isEmpty()) {
            CredentialManager.setStoredCredential(null);
            return;
        }
        Bundle data = new Bundle();
        data.putString(ID, id);
        data.putString(ID_TOKEN, idToken);
        data.putString(DISPLAY_NAME, displayName);
        CredentialManager.setStoredCredential(new CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data));
    }

    /** Reads a Google ID token credential's data; throws when it holds no ID token. */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data == null || data.getString(ID_TOKEN) == null) throw new IllegalArgumentException("not a Google ID token credential");
        return new GoogleIdTokenCredential(data);
    }

    public String getId() { return getData().getString(ID); }

    public String getIdToken() { return getData().getString(ID_TOKEN); }

    public String getDisplayName() { return getData().getString(DISPLAY_NAME); }

    /** The stand-in account has no picture. */
    public Uri getProfilePictureUri() { return null; }
}
