package listeners

import androidx.recyclerview.widget.RecyclerView

/**
 * Asked by a list to start dragging one of its rows (the screen hands it to ItemTouchHelper).
 */
fun interface DragStartListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
