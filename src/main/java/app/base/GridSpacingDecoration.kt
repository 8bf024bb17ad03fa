/*
 * Spaces the cells of a grid evenly by splitting a dp gap into one share per column. For example,
 * 8 dp on a density of 2.0 gives 16 px; with 2 columns that is 8 px per share. Position 3 then
 * sits in column 1 and gets left 8, right 0 and top 16, while row-0 items get top 0.
 */
package app.base

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class GridSpacingDecoration(
    private val context: Context,
    private val dp: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
        // Spacing share of each column, at least 1 px
        val spacing = if (px > spanCount) (px / spanCount).roundToInt() else 1
        // The layout position, not the adapter position, picks the column and row.
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

        outRect.top = if (position < spanCount) 0 else spacing * spanCount
        outRect.bottom = 0
        outRect.left = (position % spanCount) * spacing
        outRect.right = (spanCount - (position % spanCount) - 1) * spacing
    }
}
