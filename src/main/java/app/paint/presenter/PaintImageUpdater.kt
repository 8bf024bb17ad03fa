/*
 * Runnable that shows a bitmap in the paint screen's cached paint view, then hands both the view
 * and the bitmap to BitmapAttacher.
 */
package app.paint.presenter

import android.graphics.Bitmap
import app.ViewIds
import com.github.chrisbanes.photoview.ColourImageView
import com.lorveno.paintbynumbers.mobile.paint.PaintActivity
import paintview.BitmapAttacher

class PaintImageUpdater(
    val bitmap: Bitmap,
    val activityRef: PaintActivity.BitmapCallback
): Runnable {
    override fun run() {
        (activityRef.activity.findCachedView(ViewIds.ivPaint) as ColourImageView).setImageBitmap(bitmap)
        // Constructed only for its effect; the result is discarded.
        BitmapAttacher(activityRef.activity.findCachedView(ViewIds.ivPaint) as ColourImageView, bitmap)
    }
}
