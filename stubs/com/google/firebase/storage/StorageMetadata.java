// Stand-in for Cloud Storage's object metadata.
package com.google.firebase.storage;

public class StorageMetadata {
    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
