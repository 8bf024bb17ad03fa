package com.lorveno.paintbynumbers.mobile.paint

import android.view.View
import androidx.core.content.ContextCompat
import com.github.chrisbanes.photoview.ColourImageView
import com.lorveno.kidscoloring.R

/**
 * Acciones de los botones de [PaintActivity], según [index]
 */
class ClickListener(private val index: Int, private val host: Any) : View.OnClickListener {

    /**
     * The host must be a PaintActivity or the cast throws. An index outside 0..10 throws too.
     */
    override fun onClick(v: View) {
        when (index) {
            // Each color case selects its swatch and sets the same color on the brush, so the two
            // never disagree.
            0 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivPink))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorPink))
            }
            // Done opens the finish screen after saving. Home and the back button only close.
            1 -> (host as PaintActivity).savePainting(true)
            2 -> (host as PaintActivity).savePainting(false)
            // This returns without a dialog while a save is running.
            3 -> (host as PaintActivity).showDeleteDialog()
            4 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivRed))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorRed))
            }
            5 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivBlue))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorBlue))
            }
            6 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivOrange))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorOrange))
            }
            7 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivYellow))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorYellow))
            }
            8 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivGreen))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorGreen))
            }
            9 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivPurple))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorPurple))
            }
            10 -> (host as PaintActivity).apply {
                selectColor(findViewById(R.id.ivBrown))
                findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorBrown))
            }
            else -> throw NullPointerException()
        }
    }


}
