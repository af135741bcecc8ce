// Stand-in for Google Sign-In (play-services-auth): signs in with the Google account registered on
// the device (AccountManager, type com.google) instead of asking Google's servers.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
