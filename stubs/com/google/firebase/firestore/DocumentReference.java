// In-memory stand-in for the Firestore class DocumentReference (a path to one document in the shared store).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public String getPath() { return path; }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.trim(collectionPath));
    }

    /**
     * Completes at once from memory; Firestore's get() finishes later, after a server or cache
     * read.
     */
    public Task<DocumentSnapshot> get() { return Tasks.forResult(firestore.snapshot(this)); }

    public Task<Void> set(Object data) { return firestore.batch().set(this, data).commit(); }

    public Task<Void> set(Object data, SetOptions options) { return firestore.batch().set(this, data, options).commit(); }

    public Task<Void> update(Map<String, Object> data) { return firestore.batch().update(this, data).commit(); }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return firestore.batch().update(this, field, value, moreFieldsAndValues).commit();
    }

    public Task<Void> delete() { return firestore.batch().delete(this).commit(); }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, null, listener);
    }

    @Override
    public boolean equals(Object o) { return o instanceof DocumentReference d && d.path.equals(path); }

    @Override
    public int hashCode() { return path.hashCode(); }
}
