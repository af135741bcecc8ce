// In-memory stand-in for the Firestore class EventListener (snapshot callback).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
