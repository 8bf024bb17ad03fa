/*
 * Routes taps on the paint screen's swatches and buttons to PaintActivity, with each listener
 * fixed at construction to one index that picks its action. Colour indexes mark the matching
 * swatch as the only selected one and set that colour on the paint view. The other indexes start a
 * save that leads to the finish screen, start a save that only closes, or open the delete dialog.
 */
package com.lorveno.paintbynumbers.mobile.paint

import android.view.View
import androidx.core.content.ContextCompat
import com.github.chrisbanes.photoview.ColourImageView
import com.lorveno.kidscoloring.R

/**
 * Acciones de los botones de [PaintActivity], según [index]
 */
class ClickListener(private val index: Int, private val host: PaintActivity) : View.OnClickListener {

    /**
     * An index outside 0..10 throws.
     */
    override fun onClick(v: View) {
        // Index 0 is pink and 4 to 10 are red, blue, orange, yellow, green, purple and brown.
        // onCreate assigns these numbers to the swatches, so renumbering a case here means
        // renumbering it there too.
        when (index) {
            // Inside apply, findViewById and this refer to the activity, so the swatch, the paint
            // view and the colour resource all come from it.
            0 -> host.apply {
                selectColor(findViewById(R.id.ivPink))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorPink))
            }
            // Done passes true, so a finished save or an unchanged close also opens the finish
            // screen; Home passes false and only closes.
            1 -> host.savePainting(true)
            2 -> host.savePainting(false)
            3 -> host.showDeleteDialog()
            4 -> host.apply {
                selectColor(findViewById(R.id.ivRed))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorRed))
            }
            5 -> host.apply {
                selectColor(findViewById(R.id.ivBlue))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorBlue))
            }
            6 -> host.apply {
                selectColor(findViewById(R.id.ivOrange))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorOrange))
            }
            7 -> host.apply {
                selectColor(findViewById(R.id.ivYellow))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorYellow))
            }
            8 -> host.apply {
                selectColor(findViewById(R.id.ivGreen))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorGreen))
            }
            9 -> host.apply {
                selectColor(findViewById(R.id.ivPurple))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorPurple))
            }
            10 -> host.apply {
                selectColor(findViewById(R.id.ivBrown))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorBrown))
            }
            else -> throw NullPointerException()
        }
    }


}
