// Stand-in for Android's Credential Manager (androidx.credentials): why clearing the credential state failed.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) { super(message); }
}
