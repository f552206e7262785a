/*
 * Backs a drag-to-reorder RecyclerView of MenuOrder rows. In it, "group" rows act as headers,
 * "check" rows may point to a group through parentId, and "dummy" rows are fixed spacers. A touch
 * helper drives each drag by calling onItemSelected, then onItemMove one or more times, then
 * onItemClear. A long press on any non-dummy row asks dragStartListener to start the drag. Moving
 * a check row rewrites its parentId from the row it lands on, and moving a group carries its
 * children along behind the header. The row layout is chosen from type plus parentId, and a check
 * row's lower line depends on whether the next row is a dummy.
 */
package adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daldadex.R
import com.daldadex.repository.requestmodels.MenuOrder

import listeners.DragStartListener
import listeners.ItemTouchHelperContract.ItemTouchHelperAdapter

class MenuEditAdapter(
    private val context: Context,
    var items: MutableList<MenuOrder>,
    private val listener: MenuEditCallback,
    private val dragStartListener: DragStartListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {

    /**
     * Read through a getter each time, so it reflects items even after detachChildren replaces
     * that list with a new one.
     */
    val orderList: List<MenuOrder>
        get() = items

    /**
     * Holds the last move pair handled by onItemMove; -1 means none since the last onItemClear. It
     * is used to skip an identical repeated call.
     */
    private var fromPosition: Int = -1
    private var toPosition: Int = -1

    companion object {
        private const val TYPE_CHILD_WITH_PARENT = 0
        private const val TYPE_CHILD_NO_PARENT = 1
        private const val TYPE_GROUP = 2
        private const val TYPE_DUMMY= 3
    }

    /**
     * Ends a drag. It forgets the last move pair so the next drag is not filtered out, and drops
     * the highlight set in onItemSelected (color 0 is fully transparent).
     */
    override fun onItemClear(viewHolder: RecyclerView.ViewHolder) {
        fromPosition=-1
        toPosition=-1

        viewHolder.itemView.setBackgroundColor(0)
    }

    override fun onItemSelected(viewHolder: RecyclerView.ViewHolder) {
        viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_green))
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // A call with the same pair as the previous one is ignored, so an identical repeat does
        // not move the row a second time.
        if(this.fromPosition==fromPosition && toPosition==this.toPosition)
        {
            return
        }
        this.fromPosition=fromPosition
        this.toPosition=toPosition

        Log.d("onRowMoved","fromPosition : $fromPosition ---- toPosition : $toPosition")

        val draggedItem = items[fromPosition]

        // Only check and group rows move. Any other type, such as dummy, leaves the list
        // unchanged, although the pair is still recorded above.
        when (draggedItem.type) {
            "check" -> {
                // Must run before removeAt, because it inspects the row currently at toPosition,
                // the one the dragged row is displacing.
                updateParentId(draggedItem, fromPosition, toPosition)
                items.removeAt(fromPosition)
                items.add(toPosition, draggedItem)
                // Neighbours are refreshed too, because a check row's lower line depends on
                // whether the row after it is a dummy. The range checks keep toPosition+1 and
                // toPosition-1 inside the list.
                notifyItemMoved(fromPosition, toPosition)
                notifyItemChanged(toPosition)
                if(toPosition+1<=items.size-1)
                {
                    notifyItemChanged(toPosition+1)
                }
                if(toPosition-1>=0)
                {
                    notifyItemChanged(toPosition-1)
                }
            }
            "group" -> {
                // Group dragged: move the group and insert its children right after it

                moveGroup(draggedItem, fromPosition, toPosition)
            }
        }
    }


    /**
     * Decides the dragged check row's group from the row at toPosition. Moving up from 5 to 2: if
     * row 2 is a group, parentId becomes null; if row 2 is a check or dummy with parentId 7, it
     * becomes 7. Moving down from 1 to 3 onto a group with id 4 makes it 4. Other cases leave
     * parentId unchanged.
     */
    private fun updateParentId(draggedItem: MenuOrder, fromPosition: Int, toPosition: Int) {
        val dummy=items[toPosition]
        if (fromPosition > toPosition) {
            // Dragged item moved up
            if ((dummy.type == "check"||dummy.type=="dummy") && dummy.parentId != null) {
                // Take over the parent of the item at the target position
                draggedItem.parentId = dummy.parentId
            } else if (dummy.type == "group") {
                // Placed above a group header, so it leaves the group
                draggedItem.parentId = null
            }
        } else {
            // Dragged item moved down
            if (dummy.type == "group") {
                // Placed below a group header, so it joins that group
                draggedItem.parentId = dummy.id
            } else if (dummy.type == "check" && dummy.parentId != null) {
                // Take over the parent of the item at the target position
                draggedItem.parentId = dummy.parentId
            } else if(dummy.type == "dummy") {
                // Placed next to a dummy item, so it belongs to no group
                draggedItem.parentId = null
            }
        }
    }

    /**
     * Moves the header first. It then pulls every child of the group out of the list and reinserts
     * them, in their old relative order, directly after the header's new index.
     */
    private fun moveGroup(group: MenuOrder, fromPosition: Int, toPosition: Int) {
        items.removeAt(fromPosition)
        items.add(toPosition, group)

        val children = detachChildren(group)

        // The header's index must be searched again, because detachChildren removed rows and
        // replaced items. Example: for [G, c1, c2, x, y, z] with G moved from 0 to 4, the header
        // ends at index 2, and the children then go to 3 and 4.
        var insertPos = -1
        items.forEachIndexed { index, item ->
            if(item.id==group.id)
            {
                insertPos=index
            }
        }

        children.forEachIndexed { index, child ->
            items.add(insertPos + index + 1, child)
        }

        // Uses a full refresh, since rows at many indices may have shifted.
        notifyDataSetChanged()
    }


    /**
     * Collects, in list order, the rows whose parentId equals group.id. It then replaces items
     * with a new list holding every other row, so the returned children are no longer in items. A
     * group with no children gives an empty list and the same rows.
     */
    private fun detachChildren(group: MenuOrder): List<MenuOrder> {
        val children = mutableListOf<MenuOrder>()

        // Find and remove group's children
        val iterator = items.iterator()

        val itemPos= ArrayList<Int>()
        for ((index, item) in iterator.withIndex()) {
            if (item.parentId == group.id) {
                itemPos.add(index)
                children.add(items[index])
            }
        }
        val list= ArrayList<MenuOrder>()
        for(item in items)
        {
            if(item.parentId!= group.id)
            {
                list.add(item)
            }
        }
        items= list

        return children
    }

    override fun getItem(position: Int): MenuOrder {
        return items[position]
    }

    override fun getItemCount(): Int = items.size

    override fun size(): Int = items.size


    /**
     * A check row without parentId gives TYPE_CHILD_WITH_PARENT and one with a parentId gives
     * TYPE_CHILD_NO_PARENT. A group gives TYPE_GROUP, and any other type gives TYPE_DUMMY.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item.type == "check" && item.parentId == null) {
            TYPE_CHILD_WITH_PARENT
        } else if (item.type == "check" && item.parentId != null) {
            TYPE_CHILD_NO_PARENT
        } else if(item.type == "group") {
            TYPE_GROUP
        }
        else{
            TYPE_DUMMY
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val item = items[position]

        when (viewType) {
            TYPE_CHILD_WITH_PARENT, TYPE_CHILD_NO_PARENT -> {
                // The size test short-circuits before items[position + 1], so the last row never
                // reads past the end. The last row always shows the line. Example: size 5,
                // position 4 gives 5 >= 5.
                val showLowerLine = position + 1 >= items.size || items[position + 1].type != "dummy"
                (holder as ChildViewHolder).bindChild(item, !showLowerLine)
            }
            TYPE_GROUP -> (holder as GroupViewHolder).bindGroup(item)
            else -> holder as DummyViewHolder
        }


        // Dummy rows get no long-press, so they cannot start a drag. Returning false leaves the
        // long click unconsumed.
        if (viewType != TYPE_DUMMY) {
            holder.itemView.setOnLongClickListener {
                dragStartListener.onStartDrag(holder)
                false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Both check types share one layout, and bindChild tells them apart by parentId.
            TYPE_CHILD_WITH_PARENT, TYPE_CHILD_NO_PARENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_view_menu_child, parent, false)
                ChildViewHolder(view)
            }
            TYPE_GROUP -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_view_menu_group, parent, false)
                GroupViewHolder(view)
            }

            else -> {
                val dummyView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycler_view_menu_edit_dummy_item, parent, false)
                DummyViewHolder(dummyView)
            }
        }
    }

    inner class DummyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Nothing to bind for dummy
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelText: TextView = itemView.findViewById(R.id.label)


        /**
         * The layout params are reset on every bind to full width and content height.
         */
        fun bindGroup(item: MenuOrder) {
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            labelText.text = item.title ?: ""
        }
    }

    inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelText: TextView = itemView.findViewById(R.id.label)
        private val lowerLine: View = itemView.findViewById(R.id.lower_line)
        private val horizontalLine: View = itemView.findViewById(R.id.horizontal_line_1)
        private val statusImage: ImageView = itemView.findViewById(R.id.status_img)
        private val verticalLine: View = itemView.findViewById(R.id.vertical_line_connector)

        /**
         * A row without parentId shows the status image and hides both connector lines, while a
         * row inside a group does the reverse. When isHorizontal is true, the lower line is
         * hidden.
         */
        fun bindChild(item: MenuOrder, isHorizontal: Boolean) {
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            labelText.text = item.title ?: ""
            lowerLine.visibility = if (isHorizontal) View.GONE else View.VISIBLE

            if (item.parentId == null) {
                verticalLine.visibility = View.GONE
                statusImage.visibility = View.VISIBLE
                this.horizontalLine.visibility = View.GONE
            } else {
                verticalLine.visibility=View.VISIBLE
                statusImage.visibility = View.GONE
                this.horizontalLine.visibility = View.VISIBLE
            }
        }
    }
}
