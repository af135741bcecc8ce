// In-memory stand-in for the Firestore class ListenerRegistration (handle to stop a snapshot listener).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
