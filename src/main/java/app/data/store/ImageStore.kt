package app.data.store

import app.data.ImageRepository

/**
 * Saves the user's paintings in [repository].
 */
class ImageStore(val repository: ImageRepository)
