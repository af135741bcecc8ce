// In-memory stand-in for the Firestore class WriteBatch (queued writes applied atomically on commit()).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    enum Kind { SET, MERGE, UPDATE, DELETE }

    record Op(String path, Kind kind, Map<String, Object> data) {}

    private final FirebaseFirestore firestore;
    final List<Op> ops = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        ops.add(new Op(documentRef.getPath(), Kind.SET, FirebaseFirestore.toDataMap(data)));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        // Null options means a plain set here; Firestore throws.
        ops.add(new Op(documentRef.getPath(), options != null ? Kind.MERGE : Kind.SET, FirebaseFirestore.toDataMap(data)));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        ops.add(new Op(documentRef.getPath(), Kind.UPDATE, new LinkedHashMap<>(data)));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return update(documentRef, pairs(field, value, moreFieldsAndValues));
    }

    public WriteBatch delete(DocumentReference documentRef) {
        ops.add(new Op(documentRef.getPath(), Kind.DELETE, null));
        return this;
    }

    public Task<Void> commit() {
        // Can run again; Firestore throws on a second commit().
        return firestore.commit(ops);
    }

    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // An unpaired trailing argument is dropped; Firestore throws.
        for (int i = 0; i + 1 < more.length; i += 2) data.put((String) more[i], more[i + 1]);
        return data;
    }
}
