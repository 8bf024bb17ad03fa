package app.data.repository

/**
 * Gives the main screen the categories of [repository].
 */
class CategoryRepository(val repository: app.data.ImageRepository)
