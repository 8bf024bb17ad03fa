// Stand-in for Cloud Storage's failure type.
package com.google.firebase.storage;

/**
 * Carries no error code, unlike Cloud Storage's.
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
