// Stand-in for Android's Credential Manager (androidx.credentials): the outcome of an asynchronous call.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
