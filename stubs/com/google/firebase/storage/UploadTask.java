// Stand-in for Firebase Storage's UploadTask: only the snapshot that a finished upload hands back.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        /**
         * Unlike Firebase's snapshot, this one carries no metadata or byte counts.
         */
        TaskSnapshot() {}
    }
}
