// Stand-in for the Helpshift SDK's reason type handed to onUserAuthenticationFailure.
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
    INVALID_AUTH_TOKEN
}
