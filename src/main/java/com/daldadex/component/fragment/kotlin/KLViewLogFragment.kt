/*
 * Shows a paged list of saved logs and lets the user email or download a log report. The
 * overridden hooks bind the views, register a receiver for finished downloads, tint the export and
 * download buttons by the features in menuConfig, and load the first page; further pages load as
 * the list scrolls. Both buttons open one shared dialog whose range toggle and date pickers write
 * the fields fromDate, toDate and customReportSelected, which onSendEmail then formats and passes
 * to CheckRepository. A successful download reply is enqueued with DownloadManager, and the
 * receiver opens the downloads screen when that id finishes.
 */
package com.daldadex.component.fragment.kotlin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.EndlessScrollListener
import adapters.SavedLogsAdapter
import api.callback.ApiCallback
import cache.AppCache
import app.session.SessionStore
import app.settings.PreferenceStore
import app.support.CustomDataHolder
import app.support.DateFormatter
import com.app.aimatedprogresslib.AnimatedLoadingIndicator
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.component.customview.MontserratLightTextView
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.SavedLogsModel
import com.daldadex.customui.apiresponsemodels.MenuItemConfig
import com.daldadex.repository.models.ExportOrDownloadReportResponse
import com.daldadex.repository.models.ViewLogsResponse
import com.daldadex.repository.requestmodels.ExportReportRequestModel
import com.daldadex.repository.requestmodels.LogsRequestModel
import com.daldadex.repository.restinterface.AdminRepository
import com.daldadex.repository.restinterface.CheckRepository
import com.android.volley.VolleyError as ApiError
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Instances are built through Factory.create, which copies the menu config; with no config every
 * feature check returns false.
 */
class KLViewLogFragment : KLBaseFragment() {

    private lateinit var logsRecycler: RecyclerView
    private lateinit var message: MontserratLightTextView
    private lateinit var loader: AnimatedLoadingIndicator
    private lateinit var retryButton: ImageView
    private lateinit var exportButton: Button
    private lateinit var downloadButton: Button
    private lateinit var bottomLayout: LinearLayout
    /**
     * Set only in Factory.create; while null, every is...Enabled check returns false, so export,
     * download and custom ranges all fall back to the free-version message.
     */
    private var menuConfig: MenuItemConfig? = null
    /**
     * Created and registered in setupViews, unregistered in onDestroyView.
     */
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Id of the most recent enqueued download; the receiver queries only this id's status,
     * whichever download's completion woke it.
     */
    private var downloadId: Long = 0
    /**
     * Fetched in enqueueDownload, so it stays null until the first download, and the receiver does
     * nothing while it is null.
     */
    private var downloadManager: DownloadManager? = null



    override fun onDestroyView() {
        super.onDestroyView()
        if (downloadReceiver != null){
            // unregisterReceiver throws if the receiver is not registered with this activity; the
            // catch lets view teardown continue.
            try {
                activity?.unregisterReceiver(downloadReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * showEmailDialog resets both to today's midnight, and the pickers accept only dates that keep
     * fromDate at or before toDate.
     */
    private var fromDate: Date = Date()
    private var toDate: Date = Date()
    /**
     * True only after selectCustomRange passes its feature check; passed to the repository as the
     * custom-report flag.
     */
    private var customReportSelected: Boolean = false

    private lateinit var scrollListener: EndlessScrollListener
    private var logsAdapter: SavedLogsAdapter? = null
    /**
     * setupObservers replaces this list and builds a new adapter with it; fetchLogs appends to it
     * and notifies that adapter of the inserted range.
     */
    private var logs: ArrayList<SavedLogsModel> = arrayListOf()

    private fun isCustomReportEnabled(): Boolean = menuConfig?.isCustomReportEnabled ?: false
    private fun isViewReportEnabled(): Boolean = menuConfig?.isViewReportEnabled ?: false
    private fun isEmailReportEnabled(): Boolean = menuConfig?.isEmailReportEnabled ?: false

    override fun getLayoutResId(): Int = R.layout.fragment_view_log

    override fun bindViews(view: View) {
        retryButton = view.findViewById(R.id.retryButton)
        logsRecycler = view.findViewById(R.id.fragment_view_log_recycler_view_logs)
        message = view.findViewById(R.id.message)
        loader = view.findViewById(R.id.loader)
        exportButton = view.findViewById(R.id.button_export)
        downloadButton = view.findViewById(R.id.button_download)
        bottomLayout = view.findViewById(R.id.bottom_layout)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("check_data_changed"))
    }

    override fun setupViews() {
        retryButton.setOnClickListener(::onRetryClick)
        exportButton.setOnClickListener(::onExportClick)
        downloadButton.setOnClickListener(::onDownloadClick)
        // Opens the downloads screen once the enqueued report download has succeeded
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent?.action) {
                    val query = DownloadManager.Query()
                    query.setFilterById(downloadId)
                    if (downloadManager != null) {
                        val c = downloadManager!!.query(query)
                        // An empty cursor means DownloadManager has no row for the id, and nothing
                        // is opened.
                        if (c.moveToFirst()) {
                            val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                openDownloads()
                            }
                        }
                        // The cursor is closed whether or not a row or a success status was found.
                        c.close()

                    }
                }
            }
        }
        // Registered on the activity, which matches the unregister call in onDestroyView.
        activity?.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun setupListeners() {
        // The list stays hidden until the first page returns logs.
        logsRecycler.visibility = View.INVISIBLE
        context?.run {
            // A disabled feature only gets a grey background; the button stays clickable and its
            // handler shows the free-version message instead.
            exportButton.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (isEmailReportEnabled()) R.drawable.rounded_corner_theme_background
                    else R.drawable.rounded_corner_grey_background
                )
            )
            downloadButton.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    this,
                    if (isViewReportEnabled()) R.drawable.rounded_corner_theme_background
                    else R.drawable.rounded_corner_grey_background
                )
            )
        }
    }

    private fun openDownloads() {
        val intent = Intent()
        intent.action = DownloadManager.ACTION_VIEW_DOWNLOADS
        val i = intent

        startActivity(i)
    }

    /**
     * Forwards each load-more request to fetchLogs with the page number the base listener
     * supplies; it is attached to the list only after the first page returns logs.
     */
    private class LogsScrollListener internal constructor(
        layoutManager: LinearLayoutManager,
        private val fragment: KLViewLogFragment
    ) : EndlessScrollListener(layoutManager) {

        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            fragment.fetchLogs(page)
        }
    }

    override fun setupObservers() {
        val linearLayoutManager = LinearLayoutManager(activity)
        logsRecycler.layoutManager = linearLayoutManager
        // A fresh list and adapter replace any earlier ones each time this hook runs, before the
        // first page is requested.
        logs = ArrayList()
        logsAdapter = SavedLogsAdapter(logs, false)
        logsRecycler.adapter = logsAdapter
        // Created here but added to the RecyclerView only after page 0 succeeds with data, so an
        // empty or failed list never requests more pages.
        scrollListener = KLViewLogFragment.LogsScrollListener(linearLayoutManager, this)
        fetchLogs(0)
    }

    private fun showMessage(message: String?) = showError(message)

    private fun showFreeVersionMessage() {
        showMessage("Feature not available in free version")
    }
    private fun onExportClick(view: View) {
        if (isEmailReportEnabled()) showEmailDialog(true) else showFreeVersionMessage()
    }

    private fun onDownloadClick(view: View) {
        if (isViewReportEnabled()) showEmailDialog(false) else showFreeVersionMessage()
    }

    /**
     * page is zero-based here and one-based on the server: page 0 asks for server page 1 with 30
     * rows, and page 2 asks for rows 61 to 90. Only page 0 switches the screen to the loader;
     * later pages append without changing the state views.
     */
    private fun fetchLogs(page: Int) {
        if (page == 0) {
            retryButton.visibility = View.GONE
            message.visibility = View.GONE
            loader.visibility = View.VISIBLE
        }
        val sessionStore = SessionStore.requireInstance()
        val requestModel = LogsRequestModel()
        // A missing user sends an empty businessId, and a detached fragment sends a null
        // locationId.
        requestModel.businessId = sessionStore.getUserData()?.businessId ?: ""
        requestModel.locationId = activity?.let { PreferenceStore.fromContext(it).locationId }
        requestModel.page = page + 1
        requestModel.limit = 30

        AdminRepository.postViewLogs(requestModel, object : ApiCallback<ViewLogsResponse> {
            override fun onSuccess(response: ViewLogsResponse) {
                if (response.logs.isNotEmpty()) {
                    logsAdapter?.updateShowTime(response.isShouldShowTime)
                    val tempList: List<SavedLogsModel> = response.logs
                    logs.addAll(tempList)
                    // The start index is the old size: with 30 rows shown and 30 new ones, rows 30
                    // to 59 are announced as inserted.
                    logsAdapter?.notifyItemRangeInserted(logs.size - tempList.size, tempList.size)
                    if (page == 0) {
                        loader.visibility = View.GONE
                        message.visibility = View.GONE
                        logsRecycler.visibility = View.VISIBLE
                        bottomLayout.visibility = View.VISIBLE
                        retryButton.visibility = View.GONE
                        logsRecycler.addOnScrollListener(scrollListener)
                    }
                } else if (page == 0) {
                    message.visibility = View.VISIBLE
                    message.text = "No data available"
                    loader.visibility = View.INVISIBLE
                    retryButton.visibility = View.VISIBLE
                    bottomLayout.visibility = View.GONE
                }
            }

            override fun onError(error: ApiError?, message: String) {
                // The loader is visible only while page 0 is in flight, so a failed later page
                // leaves the list as it is.
                if (loader.visibility == View.VISIBLE) {
                    loader.visibility = View.INVISIBLE
                    // When HomeActivity reports no network, the offline text replaces the server's
                    // message.
                    this@KLViewLogFragment.message.text = if (!HomeActivity.isNetworkConnected)
                        "Reports not available while offline"
                    else
                        message
                    this@KLViewLogFragment.message.visibility = View.VISIBLE
                    retryButton.visibility = View.VISIBLE
                    bottomLayout.visibility = View.GONE
                }
            }
        })
    }

    private fun onRetryClick(view: View?) {
        fetchLogs(0)
    }

    /**
     * One dialog serves both actions: isSendMail true shows the address section for emailing,
     * false hides it and relabels the send button Download. Each opening resets both dates to
     * today's midnight and the range to the default, so no earlier choice carries over.
     */
    private fun showEmailDialog(isSendMail: Boolean) {
        if (activity == null) return

        val context = requireActivity()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(null)
        builder.setCancelable(false)
        var date = Date()
        var calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        toDate = calendar.time
        fromDate = toDate

        val emailList: ArrayList<String> = ArrayList<String>()
        customReportSelected = false
        val layoutInflater = context.layoutInflater
        @SuppressLint("InflateParams") val view =
            layoutInflater.inflate(R.layout.dialog_enter_email, null)
        val editText = view.findViewById<EditText>(R.id.emails_edit_text)
        val fromDateTextView = view.findViewById<TextView>(R.id.from_date_text_view)
        val toDateTextView = view.findViewById<TextView>(R.id.to_date_text_view)
        val addEmail = view.findViewById<ImageView>(R.id.add_email)
        val sendMailBtn = view.findViewById<Button>(R.id.send_email_button)
        val cancelBtn = view.findViewById<Button>(R.id.cancel_button)
        val lhaSelect = view.findViewById<TextView>(R.id.lha_select)
        val customSelect = view.findViewById<TextView>(R.id.custom_select)
        val emailLayout = view.findViewById<LinearLayout>(R.id.email_layout)
        val dateLayout = view.findViewById<LinearLayout>(R.id.date_select_layout)
        val listView = view.findViewById<ListView>(R.id.item_container)
        if (!isSendMail) emailLayout.visibility = View.GONE

        builder.setView(view)

        lhaSelect.setOnClickListener {
            selectLhaRange(toDateTextView, fromDateTextView, context, dateLayout, lhaSelect, customSelect, it)
        }

        customSelect.setOnClickListener {
            selectCustomRange(toDateTextView, fromDateTextView, context, dateLayout, lhaSelect, customSelect, it)
        }

        val arrayAdapter: ArrayAdapter<String> =
            ArrayAdapter(context, android.R.layout.simple_list_item_1, emailList)
        listView.adapter = arrayAdapter

        val dialog = builder.create()

        if (!isSendMail) {
            sendMailBtn.text = "Download"
        }
        sendMailBtn.setOnClickListener {
            onSendEmail(isSendMail, emailList, dialog, it)
        }
        cancelBtn.setOnClickListener {
            dismissDialog(dialog, it)
        }
        // The to-date field opens the picker whose callback sets toDate, and the from-date field
        // opens the one that sets fromDate.
        toDateTextView.setOnClickListener {
            showFromDatePicker(toDateTextView, it)
        }
        fromDateTextView.setOnClickListener {
            showToDatePicker(fromDateTextView, it)
        }

        // Both fields start locked; only selectCustomRange unlocks them.
        toDateTextView.isClickable = false
        fromDateTextView.isClickable = false

        addEmail.setOnClickListener {
            onAddEmail(editText, emailList, arrayAdapter, it)
        }
        dialog.show()
    }

    private fun dismissDialog(dialog: AlertDialog, it: View?) {
        dialog.dismiss()
    }

    /**
     * The picker opens on today and cannot go past the current moment; its callback writes toDate
     * through onFromDateSet.
     */
    private fun showFromDatePicker(textView: TextView, view: View?) {
        val calendar = Calendar.getInstance(Locale.getDefault())
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val dialog = DatePickerDialog(view!!.context, { datePicker, year1, month1, day1 ->
            onFromDateSet(
                textView,
                datePicker,
                year1,
                month1,
                day1
            )
        }, year, month, day)
        dialog.setTitle("Select Date")
        dialog.datePicker.maxDate = calendar.timeInMillis
        dialog.show()
    }

    /**
     * Reads the date from the picker rather than the y, m and d arguments, and zeroes the time so
     * it compares with the midnight fromDate. Example: with fromDate at today's midnight, picking
     * yesterday is refused, and picking today keeps toDate at today.
     */
    private fun onFromDateSet(textView: TextView, view: DatePicker, y: Int, m: Int, d: Int) {
        val day = view.dayOfMonth
        val month = view.month
        val year = view.year
        val calendar = Calendar.getInstance()
        // Kotlin index syntax for Calendar.set(year, month, day); the month is zero-based on both
        // the picker and the Calendar.
        calendar[year, month] = day
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        if (calendar.time < fromDate) {
            showMessage("To date should be greater than from date")
        } else {
            toDate = calendar.time
            textView.text = DateFormatter.formatWithOrdinalDay(toDate)
        }
    }

    /**
     * Same picker limits as showFromDatePicker, but the callback writes fromDate through
     * onToDateSet.
     */
    private fun showToDatePicker(textView: TextView, view: View?) {
        val calendar = Calendar.getInstance(Locale.getDefault())
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val dialog = DatePickerDialog(view!!.context, { datePicker, year1, month1, day1 ->
            onToDateSet(
                textView,
                datePicker,
                year1,
                month1,
                day1
            )
        }, year, month, day)
        dialog.setTitle("Select Date")
        dialog.datePicker.maxDate = calendar.timeInMillis
        dialog.show()
    }

    /**
     * Refuses any date after toDate. Example: with toDate today, picking three days ago sets
     * fromDate; after that, onFromDateSet refuses a toDate earlier than that day.
     */
    private fun onToDateSet(textView: TextView, view: DatePicker, y: Int, m: Int, d: Int) {
        val day = view.dayOfMonth
        val month = view.month
        val year = view.year
        val calendar = Calendar.getInstance()
        calendar[year, month] = day
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        if (calendar.time > toDate) {
            showMessage("From date should be less than to date")
        } else {
            fromDate = calendar.time
            textView.text = DateFormatter.formatWithOrdinalDay(fromDate)
        }
    }

    private fun onAddEmail(
        editText: EditText,
        emailList: ArrayList<String>,
        arrayAdapter: ArrayAdapter<String>,
        view: View?
    ) {
        // Checks run in order: blank input, the five-address cap, format via
        // Patterns.EMAIL_ADDRESS, then exact-match duplicates, so a sixth address is refused
        // before its format is checked. An accepted address clears the field and refreshes the
        // list view.
        if (isBlankText(editText.text.toString())) showMessage("Please enter an email")
        else if (emailList.size >= 5) showMessage("You can only add 5 emails!")
        else if (isValidEmail(editText.text.toString())) {
            if (emailList.contains(editText.text.toString()))
                showMessage("Email id already exists") else {
                emailList.add(editText.text.toString())
                arrayAdapter.notifyDataSetChanged()
                editText.setText("")
            }
        } else {
            showMessage("Please enter a valid email address")
        }
    }

    /**
     * Returns to the default range: locks, greys and hides the date fields, clears
     * customReportSelected and fills the left half of the toggle. The picked dates themselves are
     * kept.
     */
    fun selectLhaRange(
        toDateTextView: TextView,
        fromDateTextView: TextView,
        context: Activity,
        dateLayout: LinearLayout,
        lhaSelect: TextView,
        customSelect: TextView,
        view: View
    ) {
        toDateTextView.isClickable = false
        fromDateTextView.isClickable = false
        toDateTextView.setTextColor(context.resources.getColor(R.color.grey))
        fromDateTextView.setTextColor(context.resources.getColor(R.color.grey))
        dateLayout.visibility = View.GONE
        customReportSelected = false
        lhaSelect.setTextColor(context.resources.getColor(R.color.white))
        lhaSelect.setBackground(
            ContextCompat.getDrawable(
                context,
                R.drawable.left_rounded_corner_theme_border_them_fill
            )
        )
        customSelect.setTextColor(context.resources.getColor(R.color.theme_green))
        customSelect.setBackground(
            ContextCompat.getDrawable(
                context, R.drawable
                    .right_rounded_corner_theme_border
            )
        )
    }

    /**
     * Needs the custom-report feature; otherwise only the free-version message appears. When
     * allowed it reverses selectLhaRange, unlocking and showing the date fields and filling the
     * right half of the toggle.
     */
    fun selectCustomRange(
        toDateTextView: TextView,
        fromDateTextView: TextView,
        context: Activity,
        dateLayout: LinearLayout,
        lhaSelect: TextView,
        customSelect: TextView,
        view: View
    ) {
        if (isCustomReportEnabled()) {
            customReportSelected = true
            toDateTextView.isClickable = true
            fromDateTextView.isClickable = true
            toDateTextView.setTextColor(context.resources.getColor(R.color.theme_green))
            fromDateTextView.setTextColor(context.resources.getColor(R.color.theme_green))
            dateLayout.visibility = View.VISIBLE
            lhaSelect.setTextColor(context.resources.getColor(R.color.theme_green))
            lhaSelect.setBackground(
                ContextCompat.getDrawable(
                    context, R.drawable
                        .left_rounded_corner_theme_border
                )
            )
            customSelect.setTextColor(context.resources.getColor(R.color.white))
            customSelect.setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.right_rounded_corner_theme_border_theme_fill
                )
            )
        } else {
            showFreeVersionMessage()
        }
    }

    /**
     * Formats the current fromDate and toDate day-first and sends them alongside
     * customReportSelected even when the default range is chosen. The dialog closes as soon as the
     * request is started, before any reply arrives.
     */
    private fun onSendEmail(
        isSendMail: Boolean,
        emailList: ArrayList<String>,
        dialog: AlertDialog,
        view: View
    ) {
        if (isSendMail) {
            exportReport(
                emailList,
                customReportSelected,
                DateFormatter.formatDayFirst(fromDate),
                DateFormatter.formatDayFirst(toDate)
            )
        } else {
            downloadReport(
                customReportSelected,
                DateFormatter.formatDayFirst(fromDate),
                DateFormatter.formatDayFirst(toDate)
            )
        }
        dialog.dismiss()
    }

    private fun exportReport(
        emails: ArrayList<String>,
        customReportSelected: Boolean,
        fromDate: String,
        toDate: String
    ) {
        // Returns early once detached, since requireContext below would throw.
        if (context == null) return

        showLoading("Exporting..")
        val exportReportRequestModel = ExportReportRequestModel()
        exportReportRequestModel.emails = emails
        // The house value is added to the request only when the cache holds a non-empty one.
        if (AppCache.house != "")
            exportReportRequestModel.house = AppCache.house
        CheckRepository.postViewLogReportTimeExport(
            customReportSelected,
            toDate,
            fromDate,
            exportReportRequestModel,
            PreferenceStore.fromContext(requireContext()).locationId,
            object : ApiCallback<ExportOrDownloadReportResponse> {
                override fun onSuccess(response: ExportOrDownloadReportResponse) {
                    Log.d("ExportSuccess", "" + response)
                    // Both branches show the server message when it is not blank, whatever the
                    // code; each callback dismisses the loading indicator.
                    if (response.code == 200 && !isBlankText(response.message)) {
                        showMessage(response.message)
                    } else if (!isBlankText(response.message)) {
                        showMessage(response.message)
                    }
                    dismissLoading()
                }

                override fun onError(error: ApiError?, message: String) {
                    Log.d("ExportError", "" + message)
                    if (!isBlankText(message)) showMessage(message)
                    dismissLoading()
                }
            })
    }

    private fun downloadReport(customReport: Boolean, fromDate: String, toDate: String) {
        if (context == null) return

        showLoading("Fetching report...")
        CheckRepository.postViewLogReportTimeDownload(
            customReport,
            toDate,
            fromDate,
            PreferenceStore.fromContext(requireContext()).locationId,
            object : ApiCallback<ExportOrDownloadReportResponse> {
                // Loading is dismissed first. A code of 200 with a non-blank url enqueues the file
                // and shows Download started, and any non-blank server message is shown after that
                // as well.
                override fun onSuccess(response: ExportOrDownloadReportResponse) {
                    dismissLoading()
                    if (response.code == 200 && !isBlankText(response.url)) {
                        enqueueDownload(response.url)
                        showMessage("Download started")
                    }

                    if (!isBlankText(response.message))
                        showMessage(response.message)
                }

                override fun onError(error: ApiError?, message: String) {
                    if (!isBlankText(message)) showMessage(message)
                    dismissLoading()
                }
            })
    }

    private fun enqueueDownload(url: String) {
        // Kept in the field so the completion receiver queries the same manager; when the fragment
        // is detached it is null, nothing is enqueued and downloadId keeps its old value.
        downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        val title = "Log Reports-${System.currentTimeMillis()}.pdf"

        DownloadManager.Request(Uri.parse(url)).apply {
            // The notification stays visible during the download and after it completes, and the
            // file is saved in the public Downloads folder under the title.
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title)
            setMimeType("application/pdf")
            setTitle(title)
            allowScanningByMediaScanner()

        }.also { request ->
            downloadManager?.enqueue(request)?.let { downloadId = it }
        }
    }

    private fun isValidEmail(target: String?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    companion object Factory {
        /**
         * menuConfig is copied from the custom menu in CustomDataHolder here, once per instance,
         * and the arguments bundle is left empty.
         */
        fun create(): KLViewLogFragment {
            val args = Bundle().apply {

            }

            val customMenuResponse = CustomDataHolder.getInstance().customMenu
            return KLViewLogFragment().apply {
                menuConfig = customMenuResponse?.config
                arguments = args
            }
        }
    }
}
