/*
 * Shows a dashboard list that starts with location entries and then pages in activity logs under
 * date-like group headers in a two-column grid. The list setup must run before the observer setup,
 * because the observer setup attaches the adapter and starts loading. That load fetches the
 * locations first, and only when they arrive does it request the first page of logs. Each later
 * log page comes from the endless scroll listener, which is registered once the first page returns
 * logs. Every page is grouped, given headers and appended to the shared items list, and
 * lastHeading carries the last group key across pages.
 */
package com.daldadex.component.fragment.kotlin

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.EndlessScrollListener
import adapters.LocationLogsAdapter
import api.callback.ApiCallback
import app.session.SessionStore
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.AbstractAdminViewModel
import com.daldadex.component.viewmodel.HeaderViewModel
import com.daldadex.repository.requestmodels.LogsRequestModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.LocationsInfoResponseModel
import com.daldadex.repository.responsemodels.LogsModel
import com.daldadex.repository.responsemodels.LogsResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.AdminRepository
import listeners.CtatListener
import com.android.volley.VolleyError as ApiError

class KLDashboardFragment : KLBaseFragment() {

    private val TAG: String = "dashboard"
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorLayout: RelativeLayout
    private lateinit var adapter: LocationLogsAdapter
    private var scrollListener: EndlessScrollListener? = null
    /**
     * Holds location entries and log rows together; the adapter and the span lookup both read this
     * same list, so every change must be followed by an adapter notification.
     */
    private val items = ArrayList<AbstractAdminViewModel>()
    private val pageSize = 30

    private var logsRequest = LogsRequestModel()

    /**
     * Key of the last group appended, kept between pages so a group split across two pages gets
     * only one header.
     */
    private var lastHeading: String? = null
    private var shouldShowTime = false

    override fun getLayoutResId(): Int =
        R.layout.fragment_admin_dashboard

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        errorLayout = view.findViewById(R.id.relative_layout_error)
    }

    /**
     * Relies on adapter already being assigned by setupListeners; otherwise the lateinit access
     * throws.
     */
    override fun setupObservers() {
        recyclerView.adapter = adapter
        logsRequest.businessId = SessionStore.requireInstance().getUserData()?.businessId
        logsRequest.limit = pageSize
        loadLocations()
    }

    override fun setupViews() {
        // Retry clears the list and lastHeading so the reloaded first group gets a header again,
        // then restarts from the locations request.
        errorLayout.setOnClickListener {
            showErrorLayout(false)
            items.clear()
            lastHeading = null
            adapter.notifyDataSetChanged()
            loadLocations()
        }
    }

    override fun setupListeners() {
        val gridLayoutManager = GridLayoutManager(this.activity, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items of type 0 take a single column, all others span both columns.
                return if (items[position].type == 0) 1 else 2
            }
        }
        recyclerView.setLayoutManager(gridLayoutManager)
        recyclerView.isNestedScrollingEnabled = false

        // shouldShowTime is still false here; the real value arrives with each log page through
        // setShowTime.
        adapter = LocationLogsAdapter(items, object : CtatListener<LocationInfoModel> {

            override fun onClick(t: LocationInfoModel) {
                val locationViewLogFragment = KLLocationViewLogFragment.newInstance(t.locationId ?: "")
                navigateToFragment(locationViewLogFragment, "LocationViewLog")
            }
        }, shouldShowTime)

        scrollListener = object : EndlessScrollListener(gridLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadNextPage(page)
            }
        }
    }


    private fun loadLocations() {
        showLoading("Loading..")

        // An empty string is sent when no business id is stored.
        AdminRepository.postDashboardLocations(SessionStore.requireInstance().getUserData()?.businessId ?: "", object : ApiCallback<ResponseModel<LocationsInfoResponseModel>> {
            override fun onSuccess(result: ResponseModel<LocationsInfoResponseModel>) {
                // An empty location list is treated as a failure and shows the error layout, so
                // logs are only requested once at least one location exists.
                if (result.isSuccess && result.getData().locationInfoModels.isNotEmpty()) {

                    val locationInfoModels = result.getData().locationInfoModels
                    items.addAll(locationInfoModels)
                    adapter.notifyDataSetChanged()

                    val host = activity
                    if (host is HomeActivity) {
                        host.setupLocationAndHouseSpinners(activity, locationInfoModels, result.getData().houses)
                    }

                    // Starts log paging at page 0, which is sent to the server as page 1.
                    loadNextPage(0)

                } else {
                    showErrorLayout(true)
                }
                dismissLoading()
            }

            override fun onError(error: ApiError?, message: String) {
                Log.e(TAG, "onError: $message")
                dismissLoading()
                showErrorLayout(true)
                showError(message)
            }
        })
    }

    private fun loadNextPage(page: Int) {
        Log.d("PAGINATION", "loadNextDataFromApi: $page")

        // The scroll listener's page count is zero-based while the request is one-based, so
        // listener page 2 requests page 3.
        logsRequest.page = page + 1

        AdminRepository.postLogs(logsRequest, object : ApiCallback<LogsResponseModel> {
            override fun onSuccess(result: LogsResponseModel) {
                if (result.status == 200) {
                    Log.d(TAG, "onSuccess: ${result.isShouldShowTime}")
                    shouldShowTime = result.isShouldShowTime
                    adapter.setShowTime(shouldShowTime)

                    val logs = result.data?.logs
                    if (!logs.isNullOrEmpty()) {
                        appendLogs(logs)
                        // The scroll listener is attached only after the first page returns logs,
                        // so scrolling cannot trigger extra pages before the first one has
                        // arrived.
                        if (page == 0) {
                            recyclerView.addOnScrollListener(scrollListener!!)
                        }
                    }
                }
            }

            override fun onError(error: ApiError?, message: String) {
                Log.e(TAG, "onError: $message")
                // Failures on later pages are only logged; the list that is already shown stays in
                // place.
                if (page == 0) {
                    showErrorLayout(true)
                    showError(message)
                }
            }
        })
    }

    private fun appendLogs(logs: ArrayList<LogsModel>) {
        val nested: List<AbstractAdminViewModel> = flattenGroups(groupByParameter(logs))
        items.addAll(nested)
        // New rows go at the end. For example, with 5 items and 7 new rows the notified range
        // starts at 5 and covers 7 positions.
        adapter.notifyItemRangeInserted(items.size - nested.size, nested.size)
    }

    /**
     * Groups logs by key in the order each key is first seen, so matching logs that are not next
     * to each other are merged. Keys A, B, A give A with the first and third logs, then B with the
     * second.
     */
    private fun groupByParameter(logsList: List<LogsModel>): LinkedHashMap<String, MutableList<LogsModel>> {
        val groupedMap = LinkedHashMap<String, MutableList<LogsModel>>()
        for (logsModel in logsList) {
            val groupingParameter = logsModel.getGroupingParameter()
            if (groupedMap.containsKey(groupingParameter)) {
                groupedMap[groupingParameter]?.add(logsModel)
            } else {
                val list = ArrayList<LogsModel>()
                list.add(logsModel)
                groupedMap[groupingParameter] = list
            }
        }
        return groupedMap
    }

    private fun flattenGroups(
        groupedLogs: LinkedHashMap<String, MutableList<LogsModel>>,
    ) : List<AbstractAdminViewModel> {

        val nested = ArrayList<AbstractAdminViewModel>()

        // The first group of a page gets no header if it continues the previous page's group.
        var isFirst = false

        // If the previous page ended with group A and this page has groups A and B, the A logs
        // continue under the existing header, B gets a new header, and lastHeading becomes B.
        for (heading in groupedLogs.keys) {

            // After the first group of the page, isFirst is true, so every later group in the page
            // always gets a header.
            if (isFirst || isBlankText(lastHeading) || lastHeading != heading) {
                val headerViewModel = HeaderViewModel()
                headerViewModel.setHeading(heading)
                nested.add(headerViewModel)
            }

            isFirst = true

            val logs = groupedLogs.get(heading) ?: listOf()
            nested.addAll(logs)

            lastHeading = heading
        }
        return nested
    }

    /**
     * Shows either the error layout or the list, never both.
     */
    private fun showErrorLayout(visible: Boolean) {
        if (visible) {
            errorLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            errorLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

        }
    }

    companion object Factory {
        fun create(): KLDashboardFragment = KLDashboardFragment()
    }
}
