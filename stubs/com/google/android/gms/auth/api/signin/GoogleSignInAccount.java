/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not reachable here): only the members this app calls. */
package com.google.android.gms.auth.api.signin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The account the stand-in sign-in screen returns. Its id is 21 digits taken from the SHA-256 of
 * the e-mail address; its idToken is "stub-google-token:" followed by the e-mail address.
 */
public class GoogleSignInAccount {
    private final String mEmail;
    private final String mId;
    private final String mIdToken;

    GoogleSignInAccount(String email) {
        mEmail = email;
        mIdToken = "stub-google-token:" + email;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            mId = new BigInteger(1, hash).toString().substring(0, 21);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEmail() { return mEmail; }
    public String getId() { return mId; }
    public String getIdToken() { return mIdToken; }
}
