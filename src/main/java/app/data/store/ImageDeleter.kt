package app.data.store

import app.data.ImageRepository

/**
 * Deletes the user's paintings from [repository].
 */
class ImageDeleter(val repository: ImageRepository)
