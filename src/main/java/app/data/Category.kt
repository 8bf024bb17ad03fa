package app.data

/**
 * Category for organizing coloring images.
 *
 * @property id Unique identifier for this category
 * @property name Display name of the category
 * @property order Display order
 */
data class Category(
    val id: String,
    val name: String,
    val order: Long
)
