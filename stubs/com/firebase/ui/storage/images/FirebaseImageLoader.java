// Stand-in for FirebaseUI's Glide loader of Cloud Storage references (FirebaseUI isn't served
// here): it reads the stored bytes.
package com.firebase.ui.storage.images;

import androidx.annotation.NonNull;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {

        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(model.getPath()), new Fetcher(model));
    }

    @Override
    public boolean handles(@NonNull StorageReference model) {
        return true;
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        Fetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Reads the task's outcome at once, so a download that has not finished counts as
            // failed. FirebaseUI instead waits on a stream task.
            Task<byte[]> bytes = reference.getBytes(Long.MAX_VALUE);
            if (bytes.isSuccessful()) {
                callback.onDataReady(new ByteArrayInputStream(bytes.getResult()));
            } else {
                callback.onLoadFailed(bytes.getException());
            }
        }

        /**
         * Both cleanup and cancel do nothing here, whereas FirebaseUI closes the stream and
         * cancels the download task in them.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
