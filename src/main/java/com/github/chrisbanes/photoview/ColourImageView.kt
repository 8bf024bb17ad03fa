/*
 * A touch on the picture flood-fills the touched region of a mutable bitmap with the current
 * colour, in place. setmBitmap attaches the bitmap and clears isChanged. onTouchEvent maps the
 * touch to a pixel and fill repaints the region; a fill that changes pixels sets isChanged and
 * redraws. Until both a bitmap and a drawable are present, touches paint nothing.
 */
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * The paint view: shows the picture and fills the touched region with the chosen colour.
 */
class ColourImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * The mutable picture that the fills draw into; null until one is attached.
     */
    private var bitmap: Bitmap? = null

    /**
     * Set once a fill has changed the attached picture.
     */
    var isChanged = false

    /**
     * The colour is used by every later fill and stays red until setColor is called.
     */
    private var colour = Color.RED

    fun getmBitmap(): Bitmap? = bitmap

    /**
     * Shows [bitmap], which must be mutable, as an unchanged picture.
     */
    fun setmBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        // The flag is cleared on every attach, including releaseBitmap's null, so isChanged only
        // reports fills on the current picture.
        isChanged = false
        setImageBitmap(bitmap)
    }

    fun setColor(color: Int) {
        colour = color
    }

    /**
     * Lets the picture go when the screen closes.
     */
    fun releaseBitmap() {
        setmBitmap(null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With nothing attached, the view handles the touch as a plain image view.
        val bitmap = bitmap ?: return super.onTouchEvent(event)
        val drawable = drawable ?: return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // From view coordinates to the drawable's, then to the bitmap's pixels.
            val point = floatArrayOf(event.x - paddingLeft, event.y - paddingTop)
            Matrix().also { imageMatrix.invert(it) }.mapPoints(point)
            // Scaling by bitmap size over intrinsic size covers a drawable whose size differs from
            // the bitmap's. For example, a 200 px drawable over a 400 px bitmap maps drawable x 50
            // to pixel 100.
            val x = (point[0] * bitmap.width / drawable.intrinsicWidth).toInt()
            val y = (point[1] * bitmap.height / drawable.intrinsicHeight).toInt()
            // Touches outside the picture, and fills that change nothing, leave isChanged and the
            // screen as they were.
            if (x in 0 until bitmap.width && y in 0 until bitmap.height && fill(bitmap, x, y)) {
                isChanged = true
                invalidate()
            }
        }
        // Once a picture is attached, every event is consumed, even when nothing was painted, so
        // the view keeps receiving the rest of the gesture.
        return true
    }

    /**
     * Paints the pixels of the touched colour that connect to (x, y), up to the outline around
     * them. False when the region already has the colour.
     */
    private fun fill(bitmap: Bitmap, x: Int, y: Int): Boolean {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val start = y * width + x
        val target = pixels[start]
        if (target == colour) return false
        // Each pixel is painted when it is pushed, so it is pushed once at most.
        val stack = IntArray(pixels.size)
        var top = 0
        pixels[start] = colour
        stack[top++] = start
        while (top > 0) {
            val i = stack[--top]
            val px = i % width
            // Left and right neighbours are skipped at the row edges so the fill never wraps onto
            // the next row. Up and down need no such test, because out-of-range indices fail the
            // bounds check below. For example, with width 10, i = 19 (x 9) gets no right
            // neighbour, since 20 starts the next row.
            for (n in intArrayOf(if (px > 0) i - 1 else -1, if (px < width - 1) i + 1 else -1, i - width, i + width)) {
                if (n >= 0 && n < pixels.size && pixels[n] == target) {
                    pixels[n] = colour
                    stack[top++] = n
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return true
    }
}
