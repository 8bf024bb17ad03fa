// Stand-in for Cloud Storage for Firebase: an in-process byte store, seeded with the pictures
// that the catalogue in stubs/ names.
package com.google.firebase.storage;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /** Object bytes by path, without the leading slash. */
    final Map<String, byte[]> objects = new ConcurrentSkipListMap<>();
    /** When each object was last written, in milliseconds since the epoch, by the same paths. */
    final Map<String, Long> updated = new ConcurrentSkipListMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
            // This relies on the stub query's task being complete already, since getResult on an
            // unfinished Firebase task throws.
            for (DocumentSnapshot image : FirebaseFirestore.getInstance().collection("images").get().getResult()) {
                String url = (String) image.get("imageUrl");
                try {
                    instance.getReference().child(url).putBytes(FirebaseFirestore.readStubFile(url));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
