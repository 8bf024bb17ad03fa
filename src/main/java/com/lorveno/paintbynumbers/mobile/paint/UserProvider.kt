/*
 * Returns the currently signed-in Firebase user, or null, as PaintActivity's lazy initializer.
 */
package com.lorveno.paintbynumbers.mobile.paint

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

object UserProvider : () -> FirebaseUser? {

    override fun invoke(): FirebaseUser? {
        return FirebaseAuth.getInstance().currentUser
    }
}
