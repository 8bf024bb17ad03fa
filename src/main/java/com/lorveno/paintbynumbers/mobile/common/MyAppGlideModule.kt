/*
 * Lets Glide load images straight from Firebase Storage: the appended FirebaseImageLoader factory
 * turns any StorageReference passed to Glide's load into an InputStream fetch.
 */
package com.lorveno.paintbynumbers.mobile.common

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import java.io.InputStream

class MyAppGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }
}
