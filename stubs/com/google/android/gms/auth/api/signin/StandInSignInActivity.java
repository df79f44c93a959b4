/* Stand-in for Google Sign-In's account picker screen (a sign-in service, not reachable here).
   Declare it in the manifest. It shows nothing: it returns RESULT_OK with the account whose e-mail
   address is the system property "stub.google.account", or RESULT_CANCELED when that is unset. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInSignInActivity extends Activity {
    public static final String PROPERTY_ACCOUNT = "stub.google.account";
    static final String EXTRA_EMAIL = "stub.google.account.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty(PROPERTY_ACCOUNT);
        if (email != null && !email.trim().isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email.trim()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
