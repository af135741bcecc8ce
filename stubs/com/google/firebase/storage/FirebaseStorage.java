// Stand-in for Firebase Storage: uploaded bytes are kept in memory, keyed by path.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public FirebaseApp getApp() {
        return FirebaseApp.getInstance();
    }

    public StorageReference getReference() {
        // Fixed bucket "default"; Firebase uses the app's configured bucket.
        return new StorageReference(this, "default", "");
    }

    /** Accepts gs://bucket[/path]. */
    public StorageReference getReferenceFromUrl(String url) {
        // Firebase also accepts https download URLs here.
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        return slash < 0
                ? new StorageReference(this, rest, "")
                : new StorageReference(this, rest.substring(0, slash), rest.substring(slash + 1));
    }
}
