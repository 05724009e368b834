// Stand-in for the Facebook SDK's profile: the current user's profile, fetched from the stand-in account on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

public class Profile {
    private static Profile current;

    private final String pictureUrl;

    private Profile(String pictureUrl) { this.pictureUrl = pictureUrl; }

    public static Profile getCurrentProfile() { return current; }

    /** Tells every tracking ProfileTracker when the profile is replaced. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) ProfileTracker.profileChanged(old, profile);
    }

    /** Loads the profile of the current token's user, as a network fetch would: later, on the main thread. */
    public static void fetchProfileForCurrentAccessToken() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            String[] account = LoginManager.getAccount();
            if (token == null) setCurrentProfile(null);
            else if (account != null && account[0].equals(token.getUserId())) setCurrentProfile(new Profile(account[2]));
        });
    }

    /** The stand-in account has no name. */
    public String getName() { return null; }

    public String getFirstName() { return null; }

    public String getMiddleName() { return null; }

    public String getLastName() { return null; }

    public Uri getProfilePictureUri(int width, int height) {
        return pictureUrl == null || pictureUrl.isEmpty() ? null : Uri.parse(pictureUrl);
    }
}
