/*
 * Shows wastage log entries for a period picked from a spinner: today, this week from Monday, or
 * this month from the 1st. setupListeners builds the adapter over logItems. setupObservers
 * attaches it, sets up the spinner and loads today's logs. Each selection computes a local start
 * instant and passes it to fetchLogs with the current time as the end. fetchLogs sends both bounds
 * as ISO 8601 GMT strings and replaces logItems with the result.
 */
package com.daldadex.component.fragment.kotlin.wastage

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.WastageLogRequestModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.WastageLogItem
import com.daldadex.repository.responsemodels.WastageLogResponseModel
import com.daldadex.repository.restinterface.WastageRepository
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError
import app.support.DateFormatter
import adapters.HideLastStringAdapter
import adapters.WastageLogAdapter
import java.util.Calendar
import java.util.Date

internal class KLXWastageLogsFragment : KLBaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var spinner: Spinner
    private var adapter: WastageLogAdapter? = null
    /**
     * Cleared and refilled in place by each successful fetch, so it stays the list that was given
     * to WastageLogAdapter.
     */
    val logItems = mutableListOf<WastageLogItem>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_wastage_logs
    }

    override fun bindViews(view: View) {
        view.run {
            recyclerView = findViewById(R.id.recycler)
            spinner = findViewById(R.id.spinner)
        }
    }

    override fun setupViews() {
    }

    override fun setupObservers() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false
        // The adapter comes from setupListeners; if that has not run yet, this assigns null.
        recyclerView.adapter = adapter
        setupSpinner()
        // The initial load matches option 0: from midnight to the current instant.
        fetchLogs(startOfDay(Calendar.getInstance()), Date())
    }


    /**
     * Both bounds are formatted in GMT, so a local midnight start becomes the matching GMT
     * instant: 00:00 at UTC+2 is sent as 22:00 of the previous day.
     */
    fun fetchLogs(startDate: Date, endDate: Date) {
        showLoading("Fetching logs..")
        val model = WastageLogRequestModel().apply {
            this.startDate = DateFormatter.formatIso8601Gmt(startDate)
            this.endDate = DateFormatter.formatIso8601Gmt(endDate)
        }
        WastageRepository.postGetWastageLogs(model, object : ApiCallback<ResponseModel<WastageLogResponseModel>> {
            override fun onSuccess(response: ResponseModel<WastageLogResponseModel>) {
                dismissLoading()
                // The response message is shown on success as well as on failure.
                showError(response.message)
                if (response.isSuccess) {
                    // Only a successful response replaces the entries; after a failure the
                    // previous list stays on screen.
                    logItems.clear()
                    logItems.addAll(response.data.list!!)
                    adapter?.notifyDataSetChanged()
                }
            }

            override fun onError(apiError: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        })
    }

    override fun setupListeners() {
        adapter = WastageLogAdapter(logItems)
    }


    private fun setupSpinner() {
        val array = resources.getStringArray(R.array.wastage_options)
        val spinnerArrayAdapter =
                HideLastStringAdapter(requireContext(), android.R.layout.simple_spinner_item, array)
        spinner.adapter = spinnerArrayAdapter
        // The starting selection is set before any listener exists, so this selection starts no
        // fetch.
        spinner.setSelection(spinnerArrayAdapter.count)
        // Attaching the listener in a posted runnable defers it until after the current setup
        // pass.
        spinner.post {
            attachSpinnerListener()
        }
    }

    /**
     * Mutates the given Calendar in place and also returns its time; the week and month branches
     * rely on the mutation and read instance afterwards. Example: 14:37:05.120 becomes
     * 00:00:00.000 on the same day.
     */
    private fun startOfDay(instance: Calendar): Date {
        instance.set(Calendar.HOUR_OF_DAY, 0)
        instance.set(Calendar.MINUTE, 0)
        instance.set(Calendar.SECOND, 0)
        instance.set(Calendar.MILLISECOND, 0)
        return instance.time
    }

    private fun attachSpinnerListener() {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // 0: today only, 1: since Monday of this week, 2: since the first of this month
                when (spinner.selectedItemPosition) {
                    0 -> {
                        fetchLogs(startOfDay(Calendar.getInstance()), Date())
                    }
                    1 -> {
                        val instance = Calendar.getInstance()
                        // Starts at midnight: Wednesday 15:30 becomes Monday 00:00. Weeks are
                        // taken to start on Monday.
                        instance.firstDayOfWeek = Calendar.MONDAY
                        // On a Sunday this moves back six days to the Monday of the same week,
                        // because Monday is the first day; on a Monday the date stays the same.
                        instance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                        startOfDay(instance)
                        println("Date " + instance.time)
                        // The start is the instance's time after startOfDay has normalized it; the
                        // end is the current instant.
                        fetchLogs(Date(instance.timeInMillis), Date())
                    }
                    2 -> {
                        val instance = Calendar.getInstance()
                        // Starts at midnight: the 14th at 09:00 becomes the 1st at 00:00.
                        instance.set(Calendar.DAY_OF_MONTH, 1)
                        startOfDay(instance)
                        println("Date " + instance.time)
                        // Uses the same start-of-day normalization as the week branch, with the
                        // 1st of the current month as the start.
                        fetchLogs(Date(instance.timeInMillis), Date())
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }

        }
    }
}
