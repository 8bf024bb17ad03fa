package app.data

/**
 * Optional metadata about an image.
 *
 * @property dateModified Timestamp when the image was last modified
 */
data class ImageMetadata(
    val dateModified: Long?
)
