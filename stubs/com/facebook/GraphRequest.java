// Stand-in for the Facebook SDK's Graph API request: answers /me from the stand-in account that the token belongs to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /** Answers on the main thread; null when the token is not the stand-in account's. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            String[] account = LoginManager.getAccount();
            if (account != null && accessToken != null && account[1].equals(accessToken.getToken())) {
                try {
                    me = new JSONObject().put("id", account[0])
                            .put("picture", new JSONObject().put("data", new JSONObject().put("url", account[2])));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }
}
