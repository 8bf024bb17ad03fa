/*
 * The copy is made in the constructor, which leaves the loaded bitmap unpainted and gives fill
 * 32-bit pixels.
 */
package paintview

import android.graphics.Bitmap
import com.github.chrisbanes.photoview.ColourImageView

/**
 * Attaches a loaded picture to the paint view as a mutable copy, which the fills then draw into.
 */
class BitmapAttacher(view: ColourImageView, bitmap: Bitmap) {
    init {
        view.setmBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true))
    }
}
