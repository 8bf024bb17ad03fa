package app.paint.presenter

import com.lorveno.paintbynumbers.mobile.paint.PaintActivity

/**
 * Holds the paint screen for the dialog listeners that act on it.
 */
class PaintActivityOwner(val activity: PaintActivity)
