// Stand-in for Google Sign-In's client: silentSignIn answers with the device's first Google account
// and an ID token the Firebase Auth stand-in accepts ("email|display name"); with no account on the
// device, or no server client id asked for, it fails as the real client does.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return Tasks.forException(new IllegalStateException("Sign in required: no Google account on this device"));
        }
        // Without requestIdToken, Google Sign-In still signs in and gives a null ID token; this
        // stub fails instead.
        if (options.serverClientId == null) {
            return Tasks.forException(new IllegalStateException("No server client id was requested"));
        }
        String email = accounts[0].name;
        String name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        return Tasks.forResult(new GoogleSignInAccount(email + "|" + name));
    }
}
