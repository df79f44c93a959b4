/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not reachable here): only the members this app calls. */
package com.google.android.gms.auth.api.signin;

/**
 * Records the e-mail request flag and server client id through the builder, but no getter exposes
 * them and getClient ignores the options.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean mRequestEmail;
    private final String mServerClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        mRequestEmail = requestEmail;
        mServerClientId = serverClientId;
    }

    public static final class Builder {
        private boolean mRequestEmail;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
            mServerClientId = options.mServerClientId;
        }

        public Builder requestEmail() { mRequestEmail = true; return this; }
        public Builder requestIdToken(String serverClientId) { mServerClientId = serverClientId; return this; }
        public GoogleSignInOptions build() { return new GoogleSignInOptions(mRequestEmail, mServerClientId); }
    }
}
