// Stand-in for Android's Credential Manager (androidx.credentials): holds no credential until one is stored; a sign-in returns the stored one of a requested type.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

public class CredentialManager {
    public static final Companion Companion = new Companion();
    private static volatile Credential stored;

    public static final class Companion {
        public CredentialManager create(Context context) { return new CredentialManager(); }
    }

    /** The credential the user has on this device (what the provider's account chooser would return); null for none. */
    public static void setStoredCredential(Credential credential) { stored = credential; }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Credential credential = stored;
        executor.execute(() -> {
            for (CredentialOption option : request.getCredentialOptions()) {
                if (credential != null && credential.getType().equals(option.getType())) {
                    callback.onResult(new GetCredentialResponse(credential));
                    return;
                }
            }
            callback.onError(new GetCredentialException("No credentials available"));
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> {
            stored = null;
            callback.onResult(null);
        });
    }
}
