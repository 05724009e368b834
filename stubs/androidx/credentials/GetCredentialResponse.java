// Stand-in for Android's Credential Manager (androidx.credentials): the credential a sign-in returned.
package androidx.credentials;

public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) { this.credential = credential; }

    public Credential getCredential() { return credential; }
}
