// Stand-in for Firebase Storage's StorageReference: a bucket and a path in the in-memory store.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public String getPath() {
        return "/" + path;
    }

    public StorageReference child(String childPath) {
        String clean = childPath.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, bucket, path.isEmpty() ? clean : path + "/" + clean);
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        // Objects are keyed by path alone, so every bucket shares one store. The returned task has
        // already finished, while Firebase uploads in the background.
        storage.objects.put(path, bytes.clone());
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    /** The URL names the bucket and the encoded path, as download URLs do. */
    public Task<Uri> getDownloadUrl() {
        if (!storage.objects.containsKey(path)) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.parse("https://storage.local/v0/b/" + bucket + "/o/" + Uri.encode(path) + "?alt=media"));
    }
}
