/*
 * Passes the tapped image, together with the activity it holds, to
 * MainActivity.launchPaintActivity.
 */
package app.main

import app.data.ColoringImage
import com.lorveno.paintbynumbers.mobile.main.MainActivity

class ImageClickFunction(private val activity: MainActivity): (ColoringImage) -> Unit{
    override fun invoke(image: ColoringImage) {
        MainActivity.launchPaintActivity(activity, image)
    }
}
