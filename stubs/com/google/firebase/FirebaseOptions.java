// Stand-in for Firebase's FirebaseOptions: only the storage bucket, which no configuration sets here.
package com.google.firebase;

public class FirebaseOptions {
    private final String storageBucket;

    FirebaseOptions(String storageBucket) {
        this.storageBucket = storageBucket;
    }

    public String getStorageBucket() {
        return storageBucket;
    }
}
