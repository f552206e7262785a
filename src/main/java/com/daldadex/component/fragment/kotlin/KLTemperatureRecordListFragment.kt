/*
 * Shows the temperature log records for the navigation helper's location in a list, with a text
 * search and a button that opens the add-record screen. The log list is created together with the
 * adapter and is afterwards only cleared and refilled in place, so the adapter sees each load. The
 * employees from the same response are handed to the add screen. An adapter data observer,
 * registered in onStart and removed in onDestroyView, switches between the list and the empty view
 * after each data change.
 */
package com.daldadex.component.fragment.kotlin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.DividerItemDecoration
import adapters.TemperatureLogAdapter
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.models.Employee
import com.daldadex.repository.responsemodels.TemperatureLogDataItem
import com.daldadex.repository.responsemodels.TemperatureLogListResponseModel
import com.daldadex.repository.restinterface.TemperatureLogRepository
import com.android.volley.VolleyError as ApiError

class KLTemperatureRecordListFragment : KLBaseFragment() {

    /**
     * Given to the adapter by reference, so reassigning it after the adapter is built would stop
     * loads from reaching the adapter.
     */
    private var logItems: MutableList<TemperatureLogDataItem> = arrayListOf()
    /**
     * Filled only from a status-200 response, so the add screen gets an empty list if it is opened
     * before that.
     */
    private var employees: List<Employee> = arrayListOf()

    private lateinit var addRecordBtn : Button
    private lateinit var mRecyclerView : RecyclerView
    private lateinit var mNoTemplate : TextView
    private lateinit var searchEditText : EditText
    private lateinit var clearSearchButton : Button
    private var adapter : TemperatureLogAdapter? = null


    companion object{


        /**
         * Holds the most recently constructed fragment. onDestroy clears it only while it still
         * points at that same fragment, so a newer fragment's reference survives when an older one
         * is destroyed.
         */
        private var instance: KLTemperatureRecordListFragment? = null

        fun getFragment(): KLTemperatureRecordListFragment? {
            return instance
        }

        fun newInstance(): KLTemperatureRecordListFragment {
            return KLTemperatureRecordListFragment().apply {
                this.arguments = Bundle().apply {

                }
            }
        }
    }

    init {
        instance = this
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_temperature_log
    }

    override fun bindViews(layout: View) {
        addRecordBtn = layout.findViewById(R.id.btn_add_record)
        mRecyclerView = layout.findViewById(R.id.recycler)
        mNoTemplate = layout.findViewById(R.id.error_view)
        searchEditText = layout.findViewById(R.id.search_edit_text)
        clearSearchButton = layout.findViewById(R.id.clear_search_button)
    }


    override fun setupListeners() {

        val mLayoutManager = LinearLayoutManager(activity)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), false))
        logItems = arrayListOf()
        // The cast holds because arrayListOf on the line above always yields an ArrayList.
        adapter = TemperatureLogAdapter(logItems as ArrayList<TemperatureLogDataItem>, activity)
        mRecyclerView.adapter = adapter

    }

    override fun setupObservers() {


        loadTemperatureLogs()

    }

    override fun setupViews() {
        addRecordBtn.setOnClickListener { v ->
            openAddRecord()
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                applySearchFilter()
            }
            override fun afterTextChanged(s: Editable) {}
        })

        clearSearchButton.setOnClickListener { v ->
            searchEditText.setText("")
        }
    }

    override fun onDestroy() {

        if (instance === this) instance = null
        super.onDestroy()
    }

    fun loadTemperatureLogs() {
        showLoading("Loading...")
        TemperatureLogRepository.getTemperatureLogItems(navigationHelper?.locationId, object : ApiCallback<TemperatureLogListResponseModel> {
            override fun onSuccess(model: TemperatureLogListResponseModel) {
                dismissLoading()
                // Any other status leaves the current rows in place. notifyDataSetChanged still
                // runs below, so the empty view is re-checked either way.
                if (model.status == 200) {
                    logItems.clear()
                    logItems.addAll(model.data)
                    employees = model.users
                }
                adapter?.notifyDataSetChanged()
            }

            override fun onError(error: ApiError?, errorMessage: String) {
                showError(errorMessage)
                dismissLoading()
            }
        })
    }

    private fun applySearchFilter() {
        // Runs on every text change with the whole current text. The clear button's setText("")
        // also fires onTextChanged, so clearing passes an empty query to the filter.
        adapter?.filter?.filter(searchEditText.text.toString())
    }

    private fun openAddRecord() {
        // toMutableList gives the add screen its own copy, so changes made there do not alter this
        // fragment's employees.
        navigateToFragment(KLAddTemperatureRecordFragment.newInstance(employees.toMutableList()), "Add record")
    }

    private fun updateEmptyView() {
        // Checks the full loaded list, not the rows left after filtering. For example, zero
        // records after a load shows error_view and hides the recycler.
        if (logItems.size == 0) {
            mNoTemplate.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
        } else {
            mNoTemplate.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        }
    }



    // Toggles the empty view whenever the adapter data changes
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyView()
        }
    }

    override fun onDestroyView() {
        // RecyclerView throws IllegalStateException when an observer that is not registered is
        // unregistered. The exception is caught so view teardown still reaches
        // super.onDestroyView.
        try {
            adapter?.unregisterAdapterDataObserver(dataObserver)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }

    override fun onStart() {
        try {
            // Already registered when the fragment restarts without its view being destroyed.
            adapter?.registerAdapterDataObserver(dataObserver)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        super.onStart()
    }
}
