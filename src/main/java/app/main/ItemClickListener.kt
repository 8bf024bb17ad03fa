/*
 * Holds the item captured at bind time and hands it to the clickListener of the holder's adapter
 * on click.
 */
package app.main

import android.view.View
import app.data.ColoringImage
import app.main.ImageAdapter.ImageViewHolder

class ItemClickListener(
    private val holder: ImageViewHolder,
    private val item: ColoringImage
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.clickListener(item)
    }
}
