// Stand-in for Cloud Firestore: an in-process document store, seeded from catalogue.json in stubs/.
package com.google.firebase.firestore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Documents by path ("collection/id"), in the catalogue's order. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.seed();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Reads a file that stubs/ ships, such as the catalogue or one of its pictures. */
    public static byte[] readStubFile(String path) throws IOException {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/" + path)) {
            if (in == null) throw new IOException("no stub file " + path);
            return in.readAllBytes();
        }
    }

    private void seed() {
        try {
            JSONObject collections = new JSONObject(new String(readStubFile("catalogue.json"), "UTF-8"));
            for (Iterator<String> c = collections.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject docs = collections.getJSONObject(collection);
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    documents.put(collection + "/" + id, fields(docs.getJSONObject(id)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the catalogue can't be read", e);
        }
    }

    /** JSON to Firestore values: whole numbers are Longs, {"ref": path} a document reference. */
    private Map<String, Object> fields(JSONObject json) throws JSONException {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Iterator<String> k = json.keys(); k.hasNext(); ) {
            String key = k.next();
            Object value = json.get(key);
            if (value instanceof JSONObject && ((JSONObject) value).has("ref")) {
                String[] path = ((JSONObject) value).getString("ref").split("/");
                value = collection(path[0]).document(path[1]);
            } else if (value instanceof JSONObject) {
                value = fields((JSONObject) value);
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            // Arrays stay JSONArray and JSON null stays JSONObject.NULL, where Firestore gives a
            // List and null.
            fields.put(key, value);
        }
        return fields;
    }
}
