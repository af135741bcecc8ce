// Stand-in for Firebase's FirebaseApp: the one default app and its options.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp(new FirebaseOptions(null));
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        // Never throws, unlike Firebase when no default app was initialized.
        return DEFAULT;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
