/*
 * Shows one category's stock items in a list and lets the user enter wasted, sold and produced
 * counts for a dish, then hands a checked request to the parent dish calculator fragment. The
 * items arrive through fragment arguments set by newInstance. loadStockItems reads them back into
 * stockItems, the list that setupListeners builds the adapter over. setupObservers attaches that
 * adapter, so if setupListeners has not run yet the list gets a null adapter. An adapter observer
 * is registered only between onResume and onPause, and it switches between the list and the
 * no-dish placeholder whenever the data changes.
 */
package com.daldadex.component.fragment.kotlin.wastage

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.WastageAddRequestModel
import com.daldadex.repository.responsemodels.WastageStockItem
import listeners.CtatListener
import adapters.WastageCalculatorData
import adapters.WastageInputAdapter
import java.io.Serializable

internal class KLXWastageCalculatorFragment : KLBaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var noDishLayout: RelativeLayout
    private var adapter: WastageInputAdapter? = null
    /**
     * Cleared and refilled in place rather than replaced, so it stays the same object that was
     * passed to WastageInputAdapter.
     */
    private val stockItems = mutableListOf<WastageStockItem>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_wastage_calculator
    }

    override fun bindViews(view: View) {
        view.run {
            recyclerView = findViewById(R.id.recycler_view)
            noDishLayout = findViewById(R.id.relative_layout_no_dish)
        }
    }

    companion object {
        /**
         * Stores the list under the "list" key that loadStockItems reads back; the cast succeeds
         * for lists such as ArrayList that implement Serializable.
         */
        fun newInstance(list: MutableList<WastageStockItem>) = KLXWastageCalculatorFragment()
                .apply {
                    arguments = Bundle().apply {
                        putSerializable("list", list as Serializable)
                    }
                }
    }

    override fun setupViews() {
    }

    /**
     * Recomputes the empty state on full data changes, such as the notifyDataSetChanged call in
     * loadStockItems.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyState()
        }
    }

    override fun onPause() {
        try {
            // Unregistering an observer that is not registered throws IllegalStateException, for
            // example when adapter was still null at onResume; catching it lets onPause finish.
            adapter?.unregisterAdapterDataObserver(adapterDataObserver)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        // Paired with the unregister in onPause, so the observer only touches views while the
        // fragment is resumed.
        adapter?.registerAdapterDataObserver(adapterDataObserver)
        super.onResume()
    }

    override fun setupObservers() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false
        loadStockItems()
        recyclerView.adapter = adapter
    }

    override fun setupListeners() {
        stockItems.clear()
        // Built over stockItems, which is emptied just before and filled later by loadStockItems.
        adapter = WastageInputAdapter(stockItems, object : CtatListener<WastageCalculatorData> {

            override fun onLongClick(item: WastageCalculatorData) {}

            override fun onClick(item: WastageCalculatorData) {
                goBack()

                // Blank fields are not assigned and keep the model's defaults. A non-integer such
                // as "2.5" makes toInt throw, which aborts the whole submission with an error.
                val model = try { WastageAddRequestModel().apply {
                    if (!isBlankText(item.wasted)) {
                        quantityWasted = item.wasted.toInt()
                    }
                    if (!isBlankText(item.sold)) {
                        quantitySold = item.sold.toInt()
                    }
                    if (!isBlankText(item.produced)) {
                        quantityProduced = item.produced.toInt()
                    }
                    dishId = item.dishId

                } } catch (e: NumberFormatException) {
                    showError("Please enter whole-number quantities!")
                    return
                }

                // Entries of "0", "0" and "0" are rejected here; any non-zero quantity sends the
                // model to the parent.
                if (model.quantitySold == 0 && model.quantityProduced == 0 && model.quantityWasted == 0) {
                    showError("Please enter at least one quantity!")
                } else {
                    addWastageToDish(model)
                }
            }
        })
    }

    private fun loadStockItems() {
        stockItems.clear()
        @Suppress("UNCHECKED_CAST")
        val list = arguments?.getSerializable("list") as List<WastageStockItem>
        stockItems.addAll(list)
        adapter?.notifyDataSetChanged()
        recyclerView.adapter = adapter
        // Called directly as well as through the observer, because the observer may not be
        // registered yet when the list is first loaded.
        updateEmptyState()
    }

    /**
     * The safe cast yields null when there is no parent fragment, and then nothing is sent.
     */
    private fun addWastageToDish(model: WastageAddRequestModel) {
        (parentFragment as KLXWastageDishCalculatorFragment?)?.addTransaction(model)
    }

    private fun updateEmptyState() {
        // An empty list shows the placeholder and hides the RecyclerView; one or more items do the
        // reverse.
        if (stockItems.size == 0) {
            noDishLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            noDishLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }
}
