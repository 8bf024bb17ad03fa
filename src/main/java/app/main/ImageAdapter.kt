/*
 * Shows ColoringImage items in a RecyclerView. Each card gets its name, a badge and an image that
 * Glide loads from a Firebase Storage path. Clicks go through ItemClickListener to the
 * clickListener given to the constructor. Callers change the public images list directly and must
 * tell the adapter to refresh afterwards.
 */
package app.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ColoringImage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.storage
import com.lorveno.kidscoloring.R

class ImageAdapter constructor(val clickListener: (ColoringImage) -> Unit) :
    RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    private class StorageReferenceFactory : () -> StorageReference {
        override fun invoke(): StorageReference = Firebase
            .storage
            .reference

        companion object {
            val instance = StorageReferenceFactory()
        }
    }

    val images = mutableListOf<ColoringImage>()
    /**
     * The Storage root reference is built on the first bind and then reused for every item.
     */
    private val storageReference by lazy(StorageReferenceFactory.instance)

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = images[position]

        with(holder.itemView) {
            findViewById<TextView>(R.id.tvName).text = item.name

            Glide.with(context)
                .load(storageReference.child(item.imageUrl))
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .signature(MediaStoreSignature(null, item.metadata?.dateModified ?: 0L, 0))
                .into(findViewById<ImageView>(R.id.ivImage))

            // Each bind replaces the listener, so a recycled view always reports the item it shows
            // now.
            setOnClickListener(ItemClickListener(holder, item))

            findViewById<ImageView>(R.id.ivBadge).visibility =
                if (item.showBadge) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image, parent, false)
        return ImageViewHolder(view)
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Gives ItemClickListener a way to reach the adapter's clickListener.
         */
        val adapter = this@ImageAdapter
    }
}
