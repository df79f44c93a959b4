/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not reachable here): only the members this app calls. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    /** Opens the stand-in sign-in screen, StandInSignInActivity. */
    public Intent getSignInIntent() {
        return new Intent(mContext, StandInSignInActivity.class);
    }

    /** No account is cached by the stand-in, so there is nothing to clear. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
