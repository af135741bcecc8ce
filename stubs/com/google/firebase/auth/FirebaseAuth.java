// Stand-in for Firebase Auth: one signed-in user kept in memory; Google credentials sign in for real
// against this store (the same Google account always gets the same uid).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new ConcurrentHashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleIdToken token = GoogleIdToken.parse(credential.idToken);
        if (token == null) {
            return Tasks.forException(new FirebaseAuthException("The supplied auth credential is malformed."));
        }
        // Unlike Firebase's server-issued uid, this is 'u' plus the email's hash in hex.
        FirebaseUser user = accounts.computeIfAbsent(token.email,
                email -> new FirebaseUser("u" + Integer.toHexString(email.hashCode() & 0x7fffffff), token.name, email));
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** Called at once with the current state, then on every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    private void notifyListeners() {
        // Listeners run on the caller's thread before sign-in returns; Firebase delivers them on
        // the main thread.
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }
}
