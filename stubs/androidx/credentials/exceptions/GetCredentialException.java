// Stand-in for Android's Credential Manager (androidx.credentials): why a sign-in returned no credential.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) { super(message); }
}
