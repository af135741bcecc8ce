// In-memory stand-in for the Firestore class Transaction (reads now, writes applied when the function returns).
package com.google.firebase.firestore;

import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final WriteBatch writes;

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
        this.writes = new WriteBatch(firestore);
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        // Reads are allowed after update(); Firestore requires all reads before any write.
        return firestore.snapshot(documentRef);
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        writes.update(documentRef, data);
        return this;
    }
}
