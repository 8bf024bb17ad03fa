// Stand-in for Firebase's Kotlin entry object (firebase-common-ktx); Firebase isn't served here.
package com.google.firebase.ktx

object Firebase
