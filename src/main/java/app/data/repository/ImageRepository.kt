package app.data.repository

/**
 * Gives the main screen the images of [repository].
 */
class ImageRepository(val repository: app.data.ImageRepository)
