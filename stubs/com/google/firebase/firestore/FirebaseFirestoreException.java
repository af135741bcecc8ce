// In-memory stand-in for the Firestore class FirebaseFirestoreException (message + status code).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Lacks some Firestore codes, such as DEADLINE_EXCEEDED and UNAUTHENTICATED.
     */
    public enum Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, ABORTED, FAILED_PRECONDITION, UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() { return code; }
}
