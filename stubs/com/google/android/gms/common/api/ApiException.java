/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not reachable here): only the members this app calls. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        mStatusCode = statusCode;
    }

    public int getStatusCode() { return mStatusCode; }
}
