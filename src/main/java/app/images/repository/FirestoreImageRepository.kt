/*
 * Reads the colouring catalogue from Firestore and the user's copies from Cloud Storage, and
 * uploads and deletes those copies under one users path layout. getCategories and getImages choose
 * each name from a per-language map by the device language. getImages also lists the user's folder
 * for the category and merges matched copies into the catalogue entries. Each method turns the
 * Firebase exceptions it expects into Result.failure.
 */
package app.images.repository

import app.data.Category
import app.data.ColoringImage
import app.data.ImageMetadata
import app.data.ImageRepository
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.ktx.storage
import kotlinx.coroutines.tasks.await
import java.util.Locale

class FirestoreImageRepository : ImageRepository {

    /**
     * Both clients are created on first use, so building the repository, as PresenterProvider
     * does, contacts no Firebase service.
     */
    private val firestore by lazy { Firebase.firestore }
    private val storage by lazy { Firebase.storage }

    /**
     * On success the pair holds the object's full storage path and its modification time in
     * milliseconds.
     */
    override suspend fun saveImage(userId: String, categoryId: String, imageName: String, imageData: ByteArray): Result<Pair<String, Long>> {
        return try {
            // Layout users/{userId}/{categoryId}/{imageName}, which deleteImage and getImages rely
            // on.
            val imageRef = storage.reference.child("users").child(userId).child(categoryId).child(imageName)
            // await suspends until the upload task ends and rethrows its failure, which the catch
            // below turns into a Result.
            imageRef.putBytes(imageData).await()
            // Metadata is read only after the upload finishes, so updatedTimeMillis is this upload's.
            val metadata = imageRef.metadata.await()
            Result.success(Pair(imageRef.path, metadata.updatedTimeMillis))
        } catch (e: StorageException) {
            Result.failure(e)
        }
    }

    override suspend fun deleteImage(userId: String, categoryId: String, imageName: String): Result<Unit> {
        return try {
            // This is the same path saveImage builds, so the same three arguments delete exactly
            // the file it wrote.
            storage.reference
                .child("users")
                .child(userId)
                .child(categoryId)
                .child(imageName)
                .delete()
                .await()
            Result.success(Unit)
        } catch (e: StorageException) {
            Result.failure(e)
        }
    }

    override suspend fun getImages(userId: String?, categoryId: String): Result<List<ColoringImage>> {
        return try {
            // The language is read once per call, so every name in one result uses the same
            // language.
            val language = Locale.getDefault().language
            val categoryDocument = firestore.collection("categories").document(categoryId)

            // With no userId nothing is listed, so every image keeps its catalogue imageUrl and no
            // metadata.
            val imagesInStorage = userId?.let {
                // Each listed file needs its own metadata request, awaited one after another, so n
                // copies cost n + 1 Storage calls.
                storage.reference
                    .child("users")
                    .child(userId)
                    .child(categoryId)
                    .listAll()
                    .await()
                    ?.items?.map { storageReference ->
                        Pair(storageReference.name, storageReference.metadata.await().updatedTimeMillis)
                    }
            }

            // Images are linked to their category by document reference, not by id string.
            val images = firestore.collection("images")
                .whereEqualTo("category", categoryDocument)
                .get()
                .await()
            // The result has one ColoringImage per catalogue document, in the query's order;
            // stored copies with no catalogue match are left out.
            Result.success(images.map { document ->
                val imageUrl = document.get("imageUrl") as String
                // A user's stored copy matches a catalogue image when its file name equals the
                // last path segment of imageUrl, e.g. ".../cat/abc.png" matches "abc.png". A match
                // swaps in the user's path and suppresses the badge.
                val image = imagesInStorage
                    ?.firstOrNull { (storageImageUuid, _) -> storageImageUuid == imageUrl.substringAfterLast("/") }

                // imageOriginalUrl always keeps the catalogue path, so the original can still be
                // found after a copy replaces imageUrl. showBadge needs the document's flag to be
                // the Boolean true; a missing or other-typed flag counts as false.
                ColoringImage(
                    id = document.id,
                    categoryId = categoryId,
                    imageUrl = image?.let { (storageImageUuid, _) -> "/users/$userId/$categoryId/$storageImageUuid" } ?:
                    imageUrl,
                    imageOriginalUrl = document.get("imageUrl") as String,
                    name = (document.get("name") as Map<*, *>).let { map ->
                        when {
                            // Only the language part is compared, so "es" from any Spanish region
                            // matches. Otherwise English is used.
                            language.startsWith("es") && map.containsKey("es") -> map["es"] as String
                            language.startsWith("ru") && map.containsKey("ru") -> map["ru"] as String
                            else -> map["en"] as String
                        }
                    },
                    metadata = ImageMetadata(dateModified = image?.second),
                    showBadge = (document.get("showBadge") as? Boolean
                        ?: false) && image?.second == null
                )
            })
        } catch (e: FirebaseFirestoreException) {
            // Raised by the images query, the only Firestore call in this method.
            Result.failure(e)
        } catch (e: StorageException) {
            // Raised by the listing or by any one metadata read, so one unreadable copy fails the
            // whole list.
            Result.failure(e)
        }
    }

    /**
     * Categories come back in query order. Their order field is passed on unsorted and is cast to
     * Long, so it must hold a whole number.
     */
    override suspend fun getCategories(): Result<List<Category>> {
        return try {
            val language = Locale.getDefault().language

            Result.success(
                firestore.collection("categories")
                    .get()
                    .await()
                    .map { document ->
                        Category(
                            id = document.id,
                            name = (document.get("name") as Map<*, *>).let { names ->
                                when {
                                    language.startsWith("es") && names.containsKey("es") -> names["es"] as String
                                    // The language choice is the same as in getImages: for
                                    // example, a Russian device whose map has no ru key gets the
                                    // en name.
                                    language.startsWith("ru") && names.containsKey("ru") -> names["ru"] as String
                                    else -> names["en"] as String
                                }
                            },
                            order = document.get("order") as Long
                        )
                    })
        } catch (e: FirebaseFirestoreException) {
            // Only Firestore can fail here, since no Storage call is made.
            Result.failure(e)
        }
    }
}
