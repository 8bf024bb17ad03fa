// Stand-in for Cloud Storage's object metadata.
package com.google.firebase.storage;

public class StorageMetadata {
    /**
     * Only the update time is kept of Cloud Storage's metadata.
     */
    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
