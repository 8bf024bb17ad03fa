// Stand-in for Cloud Storage's StorageReference: a path in the in-process byte store.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Slashes at either end of the child's path and doubled ones don't count. */
    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, joined);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<StorageMetadata> putBytes(byte[] bytes) {
        storage.objects.put(path, bytes.clone());
        storage.updated.put(path, System.currentTimeMillis());
        // Returns the metadata task, where Cloud Storage returns an UploadTask giving a
        // TaskSnapshot.
        return getMetadata();
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.objects.get(path);
        // maxDownloadSizeBytes is ignored, while Cloud Storage fails when the object is larger.
        return bytes == null ? Tasks.forException(notFound()) : Tasks.forResult(bytes.clone());
    }

    public Task<StorageMetadata> getMetadata() {
        Long updated = storage.updated.get(path);
        return updated == null ? Tasks.forException(notFound()) : Tasks.forResult(new StorageMetadata(updated));
    }

    public Task<Void> delete() {
        storage.updated.remove(path);
        return storage.objects.remove(path) == null ? Tasks.forException(notFound()) : Tasks.forResult(null);
    }

    /** The objects right under this path. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        String prefix = path.isEmpty() ? "" : path + "/";
        for (String key : storage.objects.keySet()) {
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                items.add(new StorageReference(storage, key));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location " + getPath());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
