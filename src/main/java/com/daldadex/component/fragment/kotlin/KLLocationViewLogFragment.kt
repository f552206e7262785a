/*
 * Shows a location's logs as a paged list grouped under heading rows, below a stacked bar chart.
 * The location id from newInstance feeds both the graph request and the logs request.
 * setupListeners starts the graph load. setupObservers wires the RecyclerView and requests the
 * first page, and the endless-scroll listener is attached only once that page returns logs. Each
 * page is grouped, given header rows and appended to the items list passed to the adapter, with
 * lastGroupKey carried across pages so that a group split over two pages gets only one header.
 */
package com.daldadex.component.fragment.kotlin

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.AbstractAdminViewModel
import com.daldadex.component.viewmodel.HeaderViewModel
import com.daldadex.repository.requestmodels.GraphRequestModel
import com.daldadex.repository.requestmodels.LogsRequestModel
import com.daldadex.repository.responsemodels.GraphResponseModel
import com.daldadex.repository.responsemodels.LogsModel
import com.daldadex.repository.responsemodels.LogsResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.AdminRepository

import adapters.LogsAdapter
import adapters.EndlessScrollListener

import api.callback.ApiCallback

import app.support.DecimalValueFormatter
import app.support.DecimalEntryFormatter

import com.android.volley.VolleyError as ApiError

class KLLocationViewLogFragment : KLBaseFragment() {

    companion object {
        /**
         * The "locationId" key must match the one read in setupObservers and loadGraph.
         */
        fun newInstance(locationId: String): KLLocationViewLogFragment {
            val fragment = KLLocationViewLogFragment()
            val bundle = Bundle()
            bundle.putString("locationId", locationId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var chart: BarChart
    private lateinit var adapter: LogsAdapter
    /**
     * Assigned right after loadLogs(0) is issued; the page-0 success handler dereferences it with
     * !!, so it must be set before that response is handled.
     */
    private var scrollListener: EndlessScrollListener? = null
    /**
     * Heading key of the last group appended so far; buildItemsWithHeaders compares the next
     * page's first group against it.
     */
    private var lastGroupKey: String? = null
    /**
     * Header and log rows in display order; rows are only ever appended, so inserted ranges always
     * sit at the end.
     */
    private var  items:MutableList<AbstractAdminViewModel> = ArrayList()
    private var shouldShowTime = false

    private val logTag: String = "LocationViewLog"
    /**
     * One request object reused for every page; only page changes between loads.
     */
    private var logsRequest = LogsRequestModel()

    private val pageSize = 30

    override fun getLayoutResId() = R.layout.fragment_admin_location_view_log

    override fun setupViews() {

    }

    /**
     * The adapter starts with shouldShowTime still false; each logs response later updates it
     * through setShowTime.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        chart = view.findViewById<BarChart>(R.id.chart_layout)
        adapter = LogsAdapter(items, shouldShowTime);
    }

    override fun setupListeners() {
        loadGraph()
    }

    override fun setupObservers() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        // A missing argument becomes an empty id here, while loadGraph passes the nullable value
        // straight through.
        logsRequest.locationId =arguments?.getString("locationId") ?: ""
        logsRequest.limit = pageSize
        loadLogs(0);
        // Not attached here; loadLogs attaches it only when page 0 returns logs, so an empty first
        // page never triggers further loads.
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadLogs(page);
            }
        }
    }

    private fun loadGraph(){
        // The loading indicator is dismissed in both callbacks, but the chart is drawn only when
        // the response reports success.
        showLoading("Loading..")
        val request = GraphRequestModel();
        request.locationId = requireArguments().getString("locationId")
        AdminRepository.postGraph(request, object : ApiCallback<ResponseModel<GraphResponseModel>> {
            override fun onSuccess(response: ResponseModel<GraphResponseModel>) {
                dismissLoading();
                if (response.isSuccess) {
                    drawChart(response.data)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading();
            }
        })
    }

    private fun loadLogs(page: Int) {
        // Turns the zero-based page into the request's page number: page 0 requests page 1, page 2
        // requests page 3.
        logsRequest.page = page + 1;
        AdminRepository.postLogs(logsRequest, object : ApiCallback<LogsResponseModel> {
            override fun onSuccess(response: LogsResponseModel) {
                if (response.isSuccess) {
                    val results = response.data.logs;
                    // The show-time flag is applied from every successful response, even one whose
                    // page holds no logs.
                    shouldShowTime = response.isShouldShowTime
                    adapter.setShowTime(shouldShowTime)
                    if (results != null && !results.isEmpty()) {
                        appendLogs(results);
                        if (page == 0) {
                            // Attaching only on page 0 keeps the same listener from being added
                            // again on later pages.
                            recyclerView.addOnScrollListener(scrollListener!!);
                        }
                    }
                }
            }

            override fun onError(error: ApiError?, message: String) {
                Log.e(logTag, "onError: $message");
            }
        })
    }

    private fun appendLogs(results: ArrayList<LogsModel>) {
        val logItems = groupLogsByDate(results)
        val list = buildItemsWithHeaders(logItems)
        items.addAll(list)
        // The start index is computed after addAll: with 12 rows already present and 8 new ones,
        // rows 12 to 19 are reported as inserted.
        adapter.notifyItemRangeInserted(items.size - list.size, list.size)
    }

        private fun buildItemsWithHeaders(logItems: LinkedHashMap<String, MutableList<LogsModel>>): List<AbstractAdminViewModel> {
        val itemsList: MutableList<AbstractAdminViewModel> = ArrayList();
        // isFirst starts false and turns true after the first key, so only the page's first group
        // can skip its header. If the previous page ended with group "Mon" and this page has "Mon"
        // then "Tue", the result is the Mon logs, a "Tue" header, then the Tue logs.
        var isFirst = false;
        for (key in logItems.keys) {
            // The first group of a page continues the previous page's last group, so it gets no new header
            if ((!isFirst) && !isBlankText(lastGroupKey) && (lastGroupKey == key)) {

            } else {
                val headerModel = HeaderViewModel();
                headerModel.setHeading(key)
                itemsList.add(headerModel)
            }
            isFirst = true;
            val logs = logItems[key]
            // The key comes from the map's own key set, so the lookup finds the list built by
            // groupLogsByDate.
            itemsList.addAll(logs!!)
            lastGroupKey = key
        }
        return itemsList;
    }

    private fun groupLogsByDate(list:ArrayList<LogsModel>): LinkedHashMap<String, MutableList<LogsModel>> {
        // LinkedHashMap keeps groups in first-seen order, so headers follow the response order.
        // Logs with the same key are collected together even if they are not adjacent: keys A, B,
        // A give A with the first and third logs and B with the second.
        val hashMap1 = LinkedHashMap<String, MutableList<LogsModel>>();

        for (logsModel in list) {
            val group = logsModel.getGroupingParameter()
            if (hashMap1.containsKey(group)) {
                Log.d(logTag, "groupDataIntoHashMap: " + logsModel.checkName + " " + logsModel.checkName)
                hashMap1[group]?.add(logsModel)
            } else {
                val listOfItemsOfGroup = ArrayList<LogsModel>()
                listOfItemsOfGroup.add(logsModel)
                Log.d("NEWENTRY", "" + group)
                Log.d(logTag, "groupDataIntoHashMap: " + logsModel.checkName + " " + logsModel.checkName)
                hashMap1[group] = listOfItemsOfGroup
            }
        }
        return hashMap1;
    }

    /**
     * Builds one stacked BarEntry per x label, where segment i of bar x is stackData[i].data[x].
     * When the chart already holds a data set, only its values are replaced; colors and stack
     * labels are kept from the first draw.
     */
    private fun drawChart(response: GraphResponseModel) {
        val description = chart.description
        description.setEnabled(false)
        val right = chart.axisRight
        chart.setMaxVisibleValueCount(40)
        chart.setPinchZoom(false)
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(false)
        chart.setHighlightFullBarEnabled(false)
        val leftAxis = chart.axisLeft
        leftAxis.setValueFormatter(DecimalValueFormatter())
        leftAxis.setAxisMinimum(0f)
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawAxisLine(false)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        right.setEnabled(false)
        val xAxis = chart.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setGranularityEnabled(true)
        xAxis.setValueFormatter { value, _ ->
            val rounded = Math.round(value)
            // x is rounded to a label index, so 2.4 shows xLabels[2]; positions outside the label
            // list get an empty label.
            if (rounded >= 0 && rounded < response.xLabels.size) {
                return@setValueFormatter response.xLabels[rounded]
            }
            ""
        }

        val legend = chart.legend
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        legend.setDrawInside(false)
        legend.setFormSize(8f)
        legend.setFormToTextSpace(4f)
        legend.setXEntrySpace(6f)
        legend.setWordWrapEnabled(true)

        //prepare data;
        val values = java.util.ArrayList<BarEntry>()

        val stackList = response.stackData;
        var colors: IntArray

        var labels = ArrayList<String?>();
        var colorsList = ArrayList<Int>();
        val itemsCount: Int = response.xLabels.size;

        // False only during the pass for index 0, so each stack item adds its label and color
        // exactly once.
        var isFirstLoop = false;
        var index = 0;
        while (index < itemsCount) {
            val yValues = java.util.ArrayList<Float>()
            for (stackItem in stackList) {
                if (!isFirstLoop) {
                    labels.add(stackItem.label)
                    if (!isBlankText(stackItem.colorCode))
                        // A blank color code falls back to theme_green, which keeps colorsList the
                        // same length as labels.
                        colorsList.add(Color.parseColor(stackItem.colorCode))
                    else
                        colorsList.add(resources.getColor(R.color.theme_green))
                }
                // Each stack item's data needs an entry for every x label: 3 labels and 2 stack
                // items give 3 entries of 2 floats each.
                yValues.add(stackItem.data[index]);
            }
            isFirstLoop = true
            // Each entry carries an icon, but the new data set disables icon drawing.
            values.add(BarEntry(index.toFloat(), yValues.toFloatArray(), resources.getDrawable(R.drawable.icon_cross_red_background)))
            index++
        }

        var set1: BarDataSet
        // Reuse path: the existing first data set takes the new values, and both the data and the
        // chart are notified so they recompute their bounds.
        if (chart.data != null && (chart.data as BarData?)?.getDataSetCount()!! > 0) {
            set1 = (chart.data as BarData?)!!.getDataSetByIndex(0) as BarDataSet
            set1.setValues(values)
            (chart.data as BarData?)!!.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            set1 = BarDataSet(values, null)
            set1.setDrawIcons(false)
            colors = colorsList.toIntArray()
            set1.setColors(*colors)

            val temp: Array<String?>
            // Copies the labels into the Array<String?> that setStackLabels takes, keeping their
            // order aligned with the colors.
            temp = Array(labels.toTypedArray().size) { "" }
            temp.indices.forEach {
                temp[it] = labels[it]
            }
            set1.setStackLabels(temp)

            val dataSets = java.util.ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.setValueFormatter(DecimalEntryFormatter())
            // -0x1 is ARGB 0xFFFFFFFF, so value text is drawn in opaque white.
            data.setValueTextColor(-0x1)
            chart.setData(data)
        }

        chart.setFitBars(true)
        // Forces a redraw so that both the reused and the new data appear.
        chart.invalidate()
    }

    }
