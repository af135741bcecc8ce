// Stand-in for Firebase Storage's UploadTask: only the snapshot that a finished upload hands back.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
