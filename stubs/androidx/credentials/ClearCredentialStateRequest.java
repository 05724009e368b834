// Stand-in for Android's Credential Manager (androidx.credentials): asks to forget the signed-in credential.
package androidx.credentials;

public class ClearCredentialStateRequest {
}
