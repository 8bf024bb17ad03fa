/*
 * Stores the loaded bitmap on the activity and shows it in ivImage. Because it changes views, it
 * must run on the main thread.
 */
package app.finish

import android.graphics.Bitmap
import android.widget.ImageView
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity

class SetBitmapRunnable(
    private val bitmap: Bitmap,
    private val holder: FinishPaintActivity.BitmapLoader
) : Runnable {

    override fun run() {
        holder.activity.bitmap = bitmap
        holder.activity.findViewById<ImageView>(R.id.ivImage).setImageBitmap(bitmap)
    }
}
