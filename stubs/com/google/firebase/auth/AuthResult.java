// Stand-in for Firebase Auth's AuthResult.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;
    private final boolean isNewUser;

    AuthResult(FirebaseUser user, boolean isNewUser) {
        this.user = user;
        this.isNewUser = isNewUser;
    }

    public FirebaseUser getUser() {
        return user;
    }

    public boolean isNewUser() {
        return isNewUser;
    }
}
