package listeners

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to reorder the rows of a list. The drag starts from the adapter (a long press hands the
 * row to ItemTouchHelper.startDrag), moves are handed to the adapter, and the adapter marks the
 * row it picked up and clears it when dropped. Rows are not swiped here.
 */
class ItemTouchHelperContract(private val adapter: ItemTouchHelperAdapter?) : ItemTouchHelper.Callback() {

    /** The list side of the drag. */
    interface ItemTouchHelperAdapter {
        fun onItemMove(fromPosition: Int, toPosition: Int)
        fun onItemSelected(viewHolder: RecyclerView.ViewHolder)
        fun onItemClear(viewHolder: RecyclerView.ViewHolder)
        fun getItem(position: Int): Any?
        fun size(): Int
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val adapter = adapter ?: return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (from !in 0 until adapter.size() || to !in 0 until adapter.size()) return false
        adapter.onItemMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter?.onItemSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter?.onItemClear(viewHolder)
    }
}
