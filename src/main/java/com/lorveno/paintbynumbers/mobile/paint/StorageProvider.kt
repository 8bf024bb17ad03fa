/*
 * Returns the Cloud Storage root reference of the default Firebase app on every call.
 */
package com.lorveno.paintbynumbers.mobile.paint

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/**
 * This is the Storage root. Image paths are resolved as children of it.
 */
object StorageProvider : () -> StorageReference {

    override fun invoke(): StorageReference {
        return FirebaseStorage.getInstance().reference
    }
}
