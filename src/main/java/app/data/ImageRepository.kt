package app.data

/**
 * Port interface for coloring image repository operations.
 *
 * Provides access to categories and images.
 */
interface ImageRepository {
    /**
     * Lists all categories.
     *
     * @return Result containing list of categories or failure
     */
    suspend fun getCategories(): Result<List<Category>>

    /**
     * Lists all images in a category.
     *
     * @param userId The user identifier
     * @param categoryId The category identifier
     * @return Result containing list of images or failure
     */
    suspend fun getImages(userId: String?, categoryId: String): Result<List<ColoringImage>>

    /**
     * On success, the pair holds the saved image's URL first and its modification time second.
     */
    suspend fun saveImage(userId: String, categoryId: String, imageName: String, data: ByteArray): Result<Pair<String, Long>>

    /**
     * Callers act only on success and ignore failures.
     */
    suspend fun deleteImage(userId: String, categoryId: String, imageName: String): Result<Unit>
}
