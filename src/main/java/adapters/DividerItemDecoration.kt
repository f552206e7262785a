/*
 * Draws a horizontal divider drawable under each child currently attached to a RecyclerView,
 * choosing the dark or light line resource at construction.
 */
package adapters

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R

class DividerItemDecoration(context: Context, dark: Boolean) : RecyclerView.ItemDecoration() {
    /**
     * Public and mutable, so a caller can swap the drawable; when it is null the safe calls skip
     * setBounds and draw, so nothing appears.
     */
    var divider = if (dark)
        ContextCompat.getDrawable(context, R.drawable.line_divider_dark)
    else
        ContextCompat.getDrawable(context, R.drawable.line_divider)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The line starts just below the child's bottom margin and spans the parent's inner
            // width. For example, bottom 200 and margin 8 with a 2-pixel-high drawable give
            // vertical bounds 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + (this.divider?.intrinsicHeight?:0)

            this.divider?.setBounds(left, top, right, bottom)
            this.divider?.draw(c)
        }
    }
}
