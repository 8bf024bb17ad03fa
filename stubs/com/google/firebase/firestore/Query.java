// Stand-in for Firestore's Query: equality filters over the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String collection;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore firestore, String collection, Map<String, Object> filters) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(filters);
        more.put(field, value);
        return new Query(firestore, collection, more);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
            String path = document.getKey();
            if (!path.substring(0, path.indexOf('/')).equals(collection)) continue;
            boolean matches = true;
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                // This is plain equals, so an Integer misses a stored Long that Firestore would
                // match.
                matches &= Objects.equals(document.getValue().get(filter.getKey()), filter.getValue());
            }
            if (matches) found.add(new DocumentSnapshot(path, document.getValue()));
        }
        // The task is already complete, where Firestore's finishes later.
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
