/*
 * Lets the user reorder, rename, add and delete menu sections in a drag-and-drop list, then posts
 * the new order to the server. loadMenu fetches the order for the current house and location, and
 * populateMenuOrders flattens it into menuOrders: each group row is followed by its child rows and
 * a placeholder row. The adapter shows that flat list, ItemTouchHelper handles drags, and a swipe
 * reveals Rename and Delete buttons. saveMenu rebuilds the group-to-children hierarchy from the
 * adapter's flat orderList through collectSectionOrders before posting it. editingOrder is shared
 * between the swipe Rename button, the add button and saveRename, and every view field is assigned
 * in bindViews, so the other hooks depend on that having run first.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import adapters.MenuEditAdapter
import adapters.MenuEditCallback
import api.callback.ApiCallback
import app.settings.ActivityTracker
import app.settings.PreferenceStore
import support.KeyboardUtils
import app.support.SwipeButtonHelper
import com.daldadex.component.fragment.kotlin.KLTimeLineViewFragment
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.MenuOrder
import com.daldadex.repository.requestmodels.MenuOrderingPost
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.getMenuOrder
import com.daldadex.repository.restinterface.saveMenuOrder
import cache.AppCache
import listeners.ItemTouchHelperContract
import com.android.volley.VolleyError as ApiError

class KLMenuEditFragment : KLBaseFragment() {
    companion object {
        fun create(): KLMenuEditFragment {
            return KLMenuEditFragment()
        }
    }

    private lateinit var cancelButton: Button
    private lateinit var sectionAddView: LinearLayout
    private lateinit var renameTv: EditText
    private lateinit var saveRename: Button
    private lateinit var edit_title: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var saveButton: Button
    private lateinit var refreshBUtton: Button
    private lateinit var errorLayout: LinearLayout
    private lateinit var addSection: Button

    /**
     * Assigned in setupRecyclerView after the adapter is built; the adapter's drag-start lambda
     * reads it only when a drag begins, so by then it is set.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Handed to the adapter when it is built; populateMenuOrders clears and refills this same list
     * rather than replacing it, then notifies the adapter.
     */
    private val menuOrders = mutableListOf<MenuOrder>()
    private val tag = KLMenuEditFragment::class.java.simpleName
    private var adapter: MenuEditAdapter? = null
    /**
     * Null means saveRename creates a new section; non-null means saveRename renames this row in
     * place.
     */
    private var editingOrder: MenuOrder? = null


    class MenuAdapterCallback : MenuEditCallback {}

    /**
     * Nothing is removed until Delete is confirmed; the dialog cannot be dismissed by tapping
     * outside, and Cancel leaves the list untouched.
     */
    private fun showDeleteDialog(position: Int) {
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("Delete Section")
                .setMessage("Are you sure you want to delete section?")
                .setPositiveButton("Delete") { _, _ ->
                    adapter?.items?.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                }
                .setNegativeButton("Cancel") { dialog, _ -> }
                .setCancelable(false)
                .show()
        }
    }

    private fun setEditingOrder(order: MenuOrder?) {
        editingOrder = order
        showSectionEditor()
    }


    /**
     * In rename mode the field is prefilled with the current title, with a null title shown as
     * empty; in add mode it is cleared.
     */
    private fun showSectionEditor() {
        editingOrder?.let {
            edit_title.text = "Rename Menu"
            renameTv.hint = "Enter Menu Name"
            renameTv.setText(it.title.orEmpty())
        } ?: run {
            edit_title.text = "Add New Section"
            renameTv.hint = "Enter Section Name"
            renameTv.setText("")
        }
        sectionAddView.visibility = View.VISIBLE
    }

    /**
     * While loading, the error layout is hidden; an empty or failed response shows it and hides
     * the save and add buttons.
     */
    private fun loadMenu() {
        if (context == null) return

        showLoading("Refreshing Menu..")
        updateLayoutState(false)

        // Falls back to "boh" when no house is chosen.
        val house = if (AppCache.house.isEmpty()) "boh" else AppCache.house
        // The same house fallback and location lookup are repeated in saveMenu, so loading and
        // saving target the same menu.
        val locationId = PreferenceStore.fromContext(requireContext()).locationId

        getMenuOrder(object : ApiCallback<ResponseModel<List<MenuOrder>>> {
            override fun onSuccess(response: ResponseModel<List<MenuOrder>>) {
                dismissLoading()
                // A null data field and an empty list are both treated as the error state.
                if (!response.data.isNullOrEmpty()) {
                    populateMenuOrders(response.data)
                    updateLayoutState(false)
                } else {
                    updateLayoutState(true)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                updateLayoutState(true)
                Log.e(tag, "onError: $message")
            }
        }, house, locationId)
    }

    private fun saveMenu() {
        if (context == null) return

        // Null means collectSectionOrders found an empty group and has already shown a message, so
        // the save stops without a request.
        val orderedItems = collectSectionOrders() ?: return
        if (orderedItems.isEmpty()) return

        showLoading("Saving Changes...")
        val request = MenuOrderingPost(orderedItems)
        val house = if (AppCache.house.isEmpty()) "boh" else AppCache.house
        val locationId = PreferenceStore.fromContext(requireContext()).locationId

        saveMenuOrder(request, house, locationId, object : ApiCallback<ResponseModel<List<MenuOrder>>>{
            override fun onSuccess(response: ResponseModel<List<MenuOrder>>) {
                dismissLoading()
                // Any server message is shown first; "Menu Updated" and leaving the screen happen
                // only for status 200 with non-null data, otherwise the user stays on the editor.
                response.message?.let { ActivityTracker(context).showMessage(it) }
                if (response.status == 200 && response.data != null) {
                    ActivityTracker(context).showMessage("Menu Updated")
                    // Flags the timeline to reload before the back stack is cleared, so it shows
                    // the saved order.
                    KLTimeLineViewFragment.setNeedsRefresh(true)
                    clearBackStack()
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                ActivityTracker(context).showMessage("Failed to save changes, please try again")
            }
        })
    }

    /**
     * The adapter wraps menuOrders, and the drag handle calls startDrag on itemTouchHelper, which
     * ItemTouchHelperContract drives through the same adapter.
     */
    private fun setupRecyclerView() {
        if (context == null) return
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false

        context?.let {
            adapter = MenuEditAdapter(it, menuOrders, MenuAdapterCallback()) { viewHolder ->
                itemTouchHelper?.startDrag(viewHolder)
            }
        }

        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        val callback = ItemTouchHelperContract(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(recyclerView)

    }

    /**
     * Example: orderList [G(group, id a), C1(check, parent a), C2(check, parent a), placeholder,
     * C3(check, no parent)] gives [G with children C1 and C2, C3]. Groups and parentless checks
     * are kept in list order at the top level, and placeholder rows are excluded because they are
     * neither group nor check.
     */
    private fun collectSectionOrders(): List<MenuOrder>? {
        val orderItems = mutableListOf<MenuOrder>()

        // Top Level
        adapter?.orderList?.forEach { order ->
            if ((order.type == "check" && order.parentId == null) ||
                order.type == "group") {
                orderItems.add(order)
            }
        }

        // Individual Level
        orderItems.forEach{ o1: MenuOrder ->
            if(o1.type == "group"){
                // Replaces whatever children the group already had, so its children follow the
                // current order of the flat list.
                o1.children = mutableListOf()
                adapter?.orderList?.forEach { o2 ->
                    if (o2.type == "check" && o2.parentId == o1.id){
                        o1.children?.add(o2)
                    }
                }
                // A single empty group aborts the whole save and returns null, even if the other
                // groups are valid.
                if (o1.children == null || o1.children!!.size == 0){
                    val errorMsg = String.format("Empty Section cannot be saved - %s", o1.title)
                    ActivityTracker(context).showMessage(errorMsg)
                    return null
                }
            }
        }
        return orderItems
    }

    /**
     * Example: [A(no templateId, 2 children), B(templateId t2, no children)] gives 5 rows: A(id
     * dummyid, group), its 2 children (parent dummyid, check), a placeholder, then B(id t2,
     * check).
     */
    private fun populateMenuOrders(menuOrderList: List<MenuOrder>) {
        menuOrders.clear()
        var templateFound = false
        menuOrderList.forEach { menuOrder ->
            if (!templateFound && menuOrder.templateId.isNullOrEmpty()) {
                menuOrder.id = "dummyid"
                templateFound = true
            } else {
                menuOrder.id = menuOrder.templateId
            }

            menuOrder.type = if ((menuOrder.children?.size
                    ?: 0) > 0
            ) "group" else "check"

            menuOrders.add(menuOrder)

            if ((menuOrder.children?.size ?: 0) > 0) {
                menuOrder.children?.forEach { orderItem ->
                    orderItem.parentId = menuOrder.id
                    orderItem.type = "check"
                    menuOrders.add(orderItem)
                }
                // The placeholder carries the group's id, like the one created for a new section
                // in saveRename.
                val childTitleAdd = MenuOrder("dummy", "", "", "", false, false, false, mutableListOf(), menuOrder.id, true, "dummy", "", "")
                menuOrders.add(childTitleAdd)
            }
        }
        // A full refresh is used because the list was cleared and rebuilt.
        adapter?.notifyDataSetChanged()
    }

    /**
     * hasError true shows only the error layout with its refresh button; false shows the save and
     * add buttons.
     */
    private fun updateLayoutState(hasError: Boolean) {
        errorLayout.visibility = if (hasError) View.VISIBLE else View.GONE
        saveButton.visibility = if (hasError) View.GONE else View.VISIBLE
        addSection.visibility = if (hasError) View.GONE else View.VISIBLE
    }

    override fun setupObservers() {
        loadMenu()

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupViews() {
        // Buttons are rebuilt for each swiped row: Rename only when canRename is true, Delete only
        // when canDelete is true and children is a non-null empty list. A group with children or a
        // row with null children therefore cannot be deleted.
        val swipeHelper: SwipeButtonHelper = object : SwipeButtonHelper(context) {
            override fun initButtons(
                viewHolder: RecyclerView.ViewHolder?,
                underlayButtons: MutableList<SwipeButton>
            ) {
                val data = adapter!!.orderList
                // adapterPosition is used directly as an index into orderList, so both must refer
                // to the same rows.
                val pos = viewHolder!!.adapterPosition

                val dragOrder = data[pos]

                if (dragOrder.canRename == true) {
                    val colorDodgerBlue = resources.getColor(R.color.theme_green)
                    // The callback receives the row's position and looks the row up again, then
                    // opens the editor in rename mode.
                    val renameButton = SwipeButton("Rename", 0, colorDodgerBlue) { pos1: Int ->
                        setEditingOrder( adapter!!.orderList[pos1])
                        adapter?.notifyItemChanged(pos1)
                    }
                    underlayButtons.add(renameButton)
                }

                if (dragOrder.canDelete == true && dragOrder.children != null && dragOrder.children!!.isEmpty()) {
                    val colorRed = -0x10000
                    val deleteButton = SwipeButton("Delete", 0, colorRed) { pos1: Int ->
                        showDeleteDialog(pos1)
                    }
                    underlayButtons.add(deleteButton)
                }
            }
        }
        swipeHelper.attachToRecyclerView(recyclerView)

        saveButton.setOnClickListener { saveMenu() }

        refreshBUtton.setOnClickListener { loadMenu() }

        // Passing null opens the editor in add mode.
        addSection.setOnClickListener { setEditingOrder(null) }

        // Cancel hides the overlay without clearing editingOrder; the next open resets it through
        // setEditingOrder.
        cancelButton.setOnClickListener {
            context?.let { ctx ->
                KeyboardUtils.hideKeyboard(ctx, renameTv)
            }
            sectionAddView.visibility = View.GONE
        }

        sectionAddView.setOnTouchListener { _, _ -> true }  // Consume touches so they don't reach the views behind


        // An empty title is rejected. Add mode appends a new group and its placeholder row to the
        // end of the list and scrolls to it. Rename mode sets the title on the same object the
        // list holds, then refreshes.
        saveRename.setOnClickListener {
            val value = renameTv.text.toString()
            if (value.isEmpty()) {
                ActivityTracker(context).showMessage("Please enter title")
                return@setOnClickListener
            }

            if (editingOrder == null) {
                // The entered text fills every text field of the new group, and group.id becomes
                // the placeholder's parent.
                val group = MenuOrder(value, "sub", null, value,true, true, true, mutableListOf(), null, true, "group", value, value)
                val childTitleAdd = MenuOrder("", null, "", "", false, false, false, mutableListOf(), group.id, true, "dummy", "", "")
                adapter?.items?.apply {
                    add(group)
                    add(childTitleAdd)
                }
                adapter?.notifyDataSetChanged()
                // Scrolls to the last index, where the new placeholder row was appended.
                recyclerView.scrollToPosition( adapter!!.items.size - 1)
            } else {
                editingOrder?.title = value
                adapter?.notifyDataSetChanged()
            }

            context?.let { ctx ->
                KeyboardUtils.hideKeyboard(ctx, renameTv)
            }

            sectionAddView.visibility = View.GONE
        }
    }

    override fun setupListeners() {
        setupRecyclerView()
    }

    /**
     * Every lateinit view field is assigned here; touching one before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.listView)
        saveButton = view.findViewById(R.id.save_button)
        refreshBUtton = view.findViewById(R.id.refresh_button)
        errorLayout = view.findViewById(R.id.error_layout)
        addSection = view.findViewById(R.id.btn_add_section)

        edit_title = view.findViewById(R.id.edit_title)
        saveRename = view.findViewById(R.id.save_rename)
        renameTv = view.findViewById(R.id.rename_et)
        sectionAddView = view.findViewById(R.id.addSectionLayout)
        cancelButton = view.findViewById(R.id.cancelButton)
    }

    override fun getLayoutResId() = R.layout.fragment_menu_edit

}
