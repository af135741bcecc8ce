// In-memory stand-in for the Firestore class FirebaseFirestoreException (message + status code).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, ABORTED, FAILED_PRECONDITION, UNAVAILABLE
    }

    private final String message;
    private final Code code;

    @SuppressWarnings("deprecation")
    public FirebaseFirestoreException(String message, Code code) {
        // The no-arg super constructor avoids FirebaseException's Android-only message check.
        super();
        this.message = message;
        this.code = code;
    }

    @Override
    public String getMessage() { return message; }

    public Code getCode() { return code; }
}
