package app.data

/**
 * Represents a coloring image in the collection.
 *
 * @property id Unique identifier for this image
 * @property categoryId ID of the category this image belongs to
 * @property imageUrl URL of the image
 * @property imageOriginalUrl URL of the original image
 * @property name Display name of the image
 * @property metadata Optional metadata about the image
 * @property showBadge Whether to show a badge on this image
 */
data class ColoringImage(
    val id: String,
    val categoryId: String,
    val imageUrl: String,
    val imageOriginalUrl: String,
    val name: String,
    val metadata: ImageMetadata?,
    val showBadge: Boolean
)
