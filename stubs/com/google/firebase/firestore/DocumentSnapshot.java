// Stand-in for Firestore's document snapshot.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> fields;

    DocumentSnapshot(String path, Map<String, Object> fields) {
        this.path = path;
        this.fields = fields;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Object get(String field) {
        // Dotted paths aren't followed into maps, unlike Firestore.
        return fields.get(field);
    }
}
