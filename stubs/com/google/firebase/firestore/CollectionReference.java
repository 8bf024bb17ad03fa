// Stand-in for Firestore's CollectionReference.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, Collections.emptyMap());
    }

    public DocumentReference document(String id) {
        // Unlike Firestore, the id isn't checked.
        return new DocumentReference(collection + "/" + id);
    }
}
