// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Writes each entry under this node, creating the node; ServerValue.TIMESTAMP becomes the time now. */
    @SuppressWarnings("unchecked")
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            for (String key : path.split("/")) {
                if (!key.isEmpty()) node = (Map<String, Object>) node.computeIfAbsent(key, k -> new HashMap<String, Object>());
            }
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                Object value = ServerValue.TIMESTAMP.equals(entry.getValue()) ? System.currentTimeMillis() : entry.getValue();
                // Keys go in as given: Firebase reads a slash in a key as a deeper path and a null
                // value as a delete.
                node.put(entry.getKey(), value);
            }
        }
        return Tasks.forResult(null);
    }
}
