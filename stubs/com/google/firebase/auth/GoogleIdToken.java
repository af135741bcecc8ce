// Part of the sign-in stand-in: the ID token that the Google sign-in stand-in issues is
// "email|display name"; a real token is a signed JWT that only Google's servers can check.
package com.google.firebase.auth;

final class GoogleIdToken {
    final String email;
    final String name;

    private GoogleIdToken(String email, String name) {
        this.email = email;
        this.name = name;
    }

    static GoogleIdToken parse(String idToken) {
        if (idToken == null) return null;
        int bar = idToken.indexOf('|');
        String email = bar < 0 ? idToken : idToken.substring(0, bar);
        if (!email.contains("@")) return null;
        return new GoogleIdToken(email, bar < 0 ? null : idToken.substring(bar + 1));
    }
}
