// Stand-in for Firestore's DocumentReference: equal when the paths are.
package com.google.firebase.firestore;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        // Firestore also compares the database instance.
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
