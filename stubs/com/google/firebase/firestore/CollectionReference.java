// In-memory stand-in for the Firestore class CollectionReference (a collection path; also an unfiltered Query).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        // Unchecked here; Firestore throws unless the path names a document.
        return new DocumentReference(firestore, path + "/" + FirebaseFirestore.trim(documentPath));
    }
}
