// Stand-in for Facebook app links: answers the deferred link a run or test set (none by default) and logs one line per call.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    /** The link Facebook's server would hold for this install; null when the install came from no ad. */
    public static String deferredLink;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void setDeferredLink(String link) {
        deferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        System.out.println("AppLinksStub: fetchDeferredAppLinkData link=" + deferredLink);
        handler.onDeferredAppLinkDataFetched(deferredLink == null ? null : new AppLinkData(Uri.parse(deferredLink)));
    }
}
