/*
 * Drives a delivery-check form: the user fills in supplier, packaging state, invoice, an optional
 * temperature, traceability fields and a use-by time, attaches up to ten photos or PDFs, then
 * saves or rejects the delivery. Attachments come from the camera, gallery or document picker
 * through onActivityResult into FileUploadViewModel entries. startUpload appends each entry to
 * uploadFiles and uploads it on a worker thread, while refreshUploadState repaints the shared list
 * and the save button colour on the UI thread. Saving runs validateInputs, which blocks while any
 * entry is unfinished, then posts a DeliveryCheckSaveRequestModel carrying the URLs of finished
 * uploads through MiscRepository. The camera image path is kept across fragment recreation through
 * the saved instance state.
 */
package com.daldadex.component.fragment.kotlin

import adapters.FileUploadAdapter
import adapters.HintArrayAdapter2
import adapters.SupplierArrayAdapter
import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import api.callback.ApiCallback
import com.daldadex.HomeActivity
import com.daldadex.DaldaDex
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.customview.MontserratRegularEditText
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import com.daldadex.customui.apiresponsemodels.SupplierResponseModel
import com.daldadex.model.FileUploadViewModel
import com.daldadex.repository.MultipartRequest
import com.daldadex.repository.requestmodels.DeliveryCheckSaveRequestModel
import com.daldadex.repository.requestmodels.TemperatureRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import config.ApiUrls
import listeners.FileActionListener
import app.settings.PreferenceStore
import app.support.CustomDataHolder
import app.support.DateFormatter
import com.android.volley.VolleyError
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class KLDeliveryCheckFragment : KLBaseFragment() {

    /**
     * The Factory companion gives callers a fresh instance through create(); no arguments or state
     * are passed in.
     */
    companion object Factory {
        fun create(): KLDeliveryCheckFragment {
            return KLDeliveryCheckFragment()
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.fragment_delivery_check

    // region Variables
    private val supplierModels: MutableList<SupplierResponseModel> = ArrayList()

    /**
     * Request codes route picker, camera and permission results back to the right branch of
     * onActivityResult and onRequestPermissionsResult, so each value must stay distinct from the
     * others.
     */
    private val pickRequestCode = 2345
    private val documentRequestCode = 3456

    /**
     * Holds the last file chosen or captured; each result path overwrites it before building its
     * upload entry.
     */
    private var currentFile: File? = null
    /**
     * Backing list shared by uploadAdapter and the upload code: startUpload appends entries, retry
     * removes them, and the progress callback checks membership to decide whether an upload goes
     * on.
     */
    private var uploadFiles: MutableList<FileUploadViewModel> = ArrayList()
    private var uploadAdapter: FileUploadAdapter? = null

    /**
     * Assigned anew each time showUploadPopup runs; the option listeners dismiss whichever popup
     * was assigned last.
     */
    private lateinit var popupWindow: PopupWindow

    /**
     * Absolute path of the temporary JPEG handed to the camera app, read back when the capture
     * result arrives; it is saved in the instance state so it survives recreation while the camera
     * is open.
     */
    private var cameraImageUri: String? = null
    private val captureRequestCode = 12345
    private val cameraPermissionRequestCode = 2131
    private val storagePermissionRequestCode = 2141
    /**
     * Holds the use-by moment picked through the date and time dialogs, with seconds and
     * milliseconds zeroed.
     */
    private var selectedDate: Date? = null

    // endregion

    // region Views
    private lateinit var temperatureSwitch: SwitchCompat
    private lateinit var temperatureEditText: MontserratRegularEditText
    private lateinit var useByEditText: MontserratRegularEditText
    private lateinit var dateTimeButton: DateTimeButton
    private lateinit var checkBox: AppCompatCheckBox
    private lateinit var saveLogButton: Button
    private lateinit var rejectLogButton: Button
    private lateinit var packagingStateSpinner: Spinner
    private lateinit var supplierSpinner: Spinner
    private lateinit var invoiceEditText: MontserratRegularEditText
    private lateinit var batchNumberEditText: MontserratRegularEditText
    private lateinit var productNameEditText: MontserratRegularEditText
    private lateinit var commentsEditText: MontserratRegularEditText
    private lateinit var uploadFileListView: ListView
    private lateinit var uploadInvoiceButton: Button


    // endregion

    override fun bindViews(view: View) {
        temperatureEditText = view.findViewById(R.id.fragment_delivery_check_edit_text_set_temperature)
        temperatureSwitch = view.findViewById(R.id.fragment_delivery_check_temperature_switch)
        useByEditText = view.findViewById(R.id.fragment_delivery_check_edit_text_use_by)
        dateTimeButton = view.findViewById(R.id.fragment_cleaning_check_button_date_time_button)
        saveLogButton = view.findViewById(R.id.fragment_delivery_check_button_save_log)
        rejectLogButton = view.findViewById(R.id.fragment_delivery_check_button_reject_log)
        packagingStateSpinner = view.findViewById(R.id.fragment_delivery_check_packaging_state_spinner)
        supplierSpinner = view.findViewById(R.id.fragment_delivery_check_supplier_spinner)
        invoiceEditText = view.findViewById(R.id.fragment_delivery_check_edit_text_invoice_number)
        batchNumberEditText = view.findViewById(R.id.fragment_delivery_check_edit_text_batch_number)
        productNameEditText = view.findViewById(R.id.fragment_delivery_check_edit_text_product_name)
        commentsEditText = view.findViewById(R.id.fragment_delivery_check_edit_text_comments)
        uploadInvoiceButton = view.findViewById(R.id.button_upload_invoice)
        uploadFileListView = view.findViewById(R.id.listView)
        checkBox = view.findViewById(R.id.checkbox)
    }

    override fun setupListeners() {
        setupPackagingSpinner()
        setupSupplierSpinner()
        // Starts a fresh attachment list. The adapter built in setupObservers keeps the list it
        // was given, so this reassignment has to happen before that adapter is created, or the two
        // will hold different lists.
        uploadFiles = ArrayList()
    }
    private fun setupPackagingSpinner() {
        if (context == null) return
        val packagingStateAdapter = HintArrayAdapter2(
            requireContext(),
            android.R.layout.simple_spinner_item, resources.getStringArray(R.array.packaging_state)
        )
        packagingStateSpinner.adapter = packagingStateAdapter
        // Selecting the position equal to the adapter count shows the hint entry; validateInputs
        // treats that same position as no packaging state chosen.
        packagingStateSpinner.setSelection(packagingStateAdapter.count)
    }

    private fun setupSupplierSpinner() {
        // The list is rebuilt from the current custom template on each call, so repeated setup
        // never duplicates suppliers; a missing template or supplier list leaves only the hint.
        supplierModels.clear()
        val template: CustomTemplateResponse? = CustomDataHolder.getInstance().customTemplate
        if (template != null) {
            val templateSuppliers = template.supplierModels
            if (templateSuppliers != null) {
                supplierModels.addAll(templateSuppliers)
            }
        }
        val supplierAdapter = SupplierArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item, supplierModels
        )
        // The hint entry is appended to the backing list, so it is the last item
        val model = SupplierResponseModel()
        model.name = "Supplier"
        supplierAdapter.add(model)
        supplierSpinner.adapter = supplierAdapter
        // With the hint appended, more than one entry means the template supplied at least one
        // real supplier; only then is the hint position selected explicitly.
        if (supplierModels.size > 1) {
            supplierSpinner.setSelection(supplierAdapter.count)
        }
    }

    override fun setupObservers() {
        // The adapter reports removal and retry requests back here; removal cancels the network
        // request tagged with the file's absolute path, which is the same tag startUpload passes
        // to execute.
        uploadAdapter = FileUploadAdapter(requireActivity(), R.layout.file_upload_row_item, uploadFiles, object : FileActionListener<FileUploadViewModel> {
            override fun onRemove(fileUploadViewModel: FileUploadViewModel) {
                DaldaDex.appDependenciesProvider.provideWebClient().cancel(fileUploadViewModel.file?.absolutePath)
                refreshUploadState()
            }

            // Retry takes the failed entry out and hands it back to startUpload, which appends it
            // again at the end of the list and starts a new worker thread.
            override fun onRetry(fileUploadViewModel: FileUploadViewModel) {
                uploadFiles.remove(fileUploadViewModel)
                startUpload(fileUploadViewModel)
                showError("Retrying...")
            }
        })

        uploadFileListView.adapter = uploadAdapter
    }

    // region upload helpers

    private fun hasPendingUploads(): Boolean {
        // Any entry not in the finished state counts as pending, including failed ones, so a
        // failed upload keeps saving blocked until it is removed or retried successfully. Example:
        // one finished entry and one failed entry return true.
        for (model in uploadFiles) {
            if (model.state != FileUploadViewModel.STATE_FINISHED) {
                return true
            }
        }
        return false
    }

    /**
     * Every entry counts regardless of state, so failed uploads still take up one of the ten
     * slots; with 10 entries each popup option stops here with an error.
     */
    private fun canAddMoreFiles(): Boolean {
        if (uploadFiles.size < 10) {
            return true
        }
        showError("Maximum 10 files allowed!")
        return false
    }

    private fun extractFileName(path: String): String {
        // Returns the text after the last slash. A path with no slash comes back whole, and a path
        // ending in a slash yields an empty name.
        val parts = path.split("/").toTypedArray()
        return parts[parts.size - 1]
    }

    private fun isFileSizeValid(file: File): Boolean {
        // Integer division truncates to whole megabytes, so anything under 51 MB passes. Example:
        // 53,000,000 bytes gives 50 and is accepted, while 53,477,376 bytes gives exactly 51 and
        // is rejected.
        val sizeInMb = file.length() / 1024 / 1024
        if (sizeInMb > 50L) {
            showError("Max file size is 50mb!")
        }
        return sizeInMb <= 50L
    }

    override fun setupViews() {
        // Turning the switch off clears the temperature, so a blank field later means no
        // temperature is sent and validation skips the number check.
        temperatureSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            temperatureEditText.isEnabled = isChecked
            if (!isChecked) {
                temperatureEditText.setText("")
            }
        }
        // Returning true for every event keeps the field from taking focus or raising the
        // keyboard, so its text can only come from the dialogs. Only ACTION_DOWN opens the picker,
        // so one tap opens one dialog.
        useByEditText.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                showDatePicker()
            }
            true // Consume the event and prevent further processing
        }

        uploadInvoiceButton.setOnClickListener { view ->
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // The keyboard is hidden first so it does not cover the popup anchored under the
            // upload button.
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
            showUploadPopup()

        }

        saveLogButton.setOnClickListener {
            // Taps within debounceDelay of the last accepted save or reject are ignored. Both
            // buttons share lastActionTime, so a save also briefly blocks a reject.
            if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay)
                return@setOnClickListener
            // saveDeliveryCheck only starts an asynchronous request, so the button is re-enabled
            // right after it returns; the timestamp, not the disabled state, is what stops quick
            // repeat taps.
            saveLogButton.setEnabled(false)
            lastActionTime = SystemClock.elapsedRealtime()
            saveDeliveryCheck(false)
            saveLogButton.setEnabled(true)
        }

        rejectLogButton.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay)
                return@setOnClickListener
            rejectLogButton.setEnabled(false)
            lastActionTime = SystemClock.elapsedRealtime()
            saveDeliveryCheck(true)
            rejectLogButton.setEnabled(true)
        }

    }

    private fun showDatePicker() {
        if (context == null) return

        // Default to the current date
        val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
        // Both dialogs open on today's date and the current time; an earlier pick is not
        // preloaded.
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

        // The date callback ignores its numeric arguments and passes the DatePicker itself on, so
        // the time dialog reads the chosen day, month and year from it.
        val dialog = DatePickerDialog(
            requireContext(),
            { datePicker, _, _, _ -> showTimePicker(datePicker) },
            year,
            month,
            day
        )
        dialog.setTitle("Select Date")
        dialog.show()
    }

    private fun showTimePicker(datePicker: android.widget.DatePicker) {
        // Default to the current time
        val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
        val hours: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val minutes: Int = calendar.get(Calendar.MINUTE)

        // The dialog runs in 24-hour mode, but the text uses a 12-hour pattern with a marker, so
        // choosing 14:30 shows 02:30 PM after the date part.
        val dialog = TimePickerDialog(
            context,
            { _: TimePicker?, hourOfDay: Int, minuteOfHour: Int ->
                val dateTime: Calendar = Calendar.getInstance()
                dateTime.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
                dateTime[Calendar.YEAR] = datePicker.year
                dateTime[Calendar.MONTH] = datePicker.month
                dateTime[Calendar.HOUR_OF_DAY] = hourOfDay
                dateTime[Calendar.MINUTE] = minuteOfHour
                dateTime[Calendar.SECOND] = 0
                dateTime[Calendar.MILLISECOND] = 0
                val format: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy,hh:mm a")
                // Formatting in the calendar's own zone makes the text match the fields just set.
                format.timeZone = dateTime.timeZone
                selectedDate = dateTime.time
                useByEditText.setText(format.format(dateTime.time))
            },
            hours,
            minutes,
            true
        )
        dialog.setTitle("Select Time")
        dialog.show()
    }

    // endregion

    // region upload popup
    private fun showUploadPopup() {
        if (context == null) return
        val inflater: LayoutInflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.upload_invoice_popup_window, null)
        val cameraLayout: LinearLayout = view.findViewById(R.id.layout_camera)
        val photoGalleryLayout: LinearLayout = view.findViewById(R.id.layout_photo_gallery)
        val documentLayout: LinearLayout = view.findViewById(R.id.layout_document)
        // Each option first dismisses the popup and then checks the ten-file limit, so a full list
        // closes the menu with an error instead of opening a picker.
        cameraLayout.setOnClickListener {
            popupWindow.dismiss()
            if (!canAddMoreFiles()) return@setOnClickListener
            // Devices without any camera get an error instead of a permission prompt.
            if (requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                requestCapturePermissions()
            } else {
                showError("Device does not have a camera")
            }
        }
        photoGalleryLayout.setOnClickListener {
            popupWindow.dismiss()
            if (!canAddMoreFiles()) return@setOnClickListener
            openGalleryPicker()
        }

        documentLayout.setOnClickListener {
            popupWindow.dismiss()
            if (!canAddMoreFiles()) return@setOnClickListener
            openDocumentPicker()
        }

        // The popup is created after the listeners are attached but before anything can be
        // clicked, so the listeners always see this instance.
        popupWindow = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) //Creating the PopupWindow
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.elevation = 5.0f //Setting popup elevation
        }
        popupWindow.setBackgroundDrawable(BitmapDrawable()) //Be able to dismiss popup when clicking outside
        popupWindow.setOutsideTouchable(true)
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(uploadInvoiceButton)
    }

    // endregion

    // region camera permission
    private fun requestCapturePermissions() {
        if (activity == null) return
        val permissions: Array<String> = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Launches the camera at once only when both the camera and the external storage write
        // permissions are held; otherwise it asks for both under storagePermissionRequestCode,
        // whose result branch rechecks the same pair.
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) launchCamera()
        else ActivityCompat.requestPermissions(requireActivity(), permissions, storagePermissionRequestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (context == null) return
        // The camera branch needs the first grant result and a fresh camera check. The storage
        // branch ignores grantResults and checks both permissions directly, so a partial grant
        // still shows the error.
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) launchCamera()
            else showError("Permission required to capture image")
        } else if (requestCode == storagePermissionRequestCode) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) launchCamera()
            else showError("Permission required to capture image")
        }
    }
    // endregion

    // region camera
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The timestamp keeps names readable and sortable; createTempFile adds its own unique
        // suffix, so two captures in the same second still get different files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "CAMERA_" + timeStamp + "_"
        // App-specific external storage is used; if the directory is null, createTempFile falls
        // back to the default temporary directory.
        val storageDir: File? = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName, ".jpg", storageDir
        )
        // The path is recorded before the camera starts, because the capture result is read from
        // this path and not from the returned intent.
        cameraImageUri = image.absolutePath
        return image
    }

    private fun launchCamera() {
        if (activity == null) return
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app handles image capture, nothing happens and no error is shown.
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                showError("Unable to create image file")
            }

            if (photoFile != null) {
                // The camera app gets a content URI from FileProvider rather than a file path; the
                // authority string has to match the provider the app declares.
                val photoURI =
                    FileProvider.getUriForFile(requireContext(), "com.daldadex.fileprovider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, captureRequestCode)
            }
        }
    }
    // endregion

    // region Gallery
    override fun onViewRestored(savedInstanceState: Bundle?) {
        super.onViewRestored(savedInstanceState)
        // Restores the camera path written by onSaveInstanceState, so a capture result delivered
        // after recreation can still find its file.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("cameraImageUri")) {
                cameraImageUri = savedInstanceState.getString("cameraImageUri")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri)
        }
    }

    private fun openGalleryPicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // EXTRA_LOCAL_ONLY asks for images already on the device, which fits onActivityResult
        // reading a file path from the media store.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        startActivityForResult(intent, pickRequestCode)
    }
    // endregion

    // region Document READER
    private fun openDocumentPicker() {
        // Only PDF content from openable sources is offered; onActivityResult copies the result
        // into the cache before uploading it.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, "Select File"), documentRequestCode)
    }
    // endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results are matched first. The image path comes from cameraImageUri because the
        // returned intent is not used, and captured photos get no size check.
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            currentFile = File(cameraImageUri)
            val model: FileUploadViewModel = FileUploadViewModel()
            model.state = FileUploadViewModel.STATE_QUEUED
            model.progress = 0
            model.type = FileUploadViewModel.TYPE_CAMERA
            model.file = currentFile
            model.name = currentFile?.name
            startUpload(model)
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequestCode) {
                try {
                    // A result without a URI ends handling silently.
                    val uri: Uri = data?.data ?: return
                    val filePathColumn: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
                    val contentResolver: ContentResolver = requireActivity().contentResolver
                    val cursor: Cursor? = contentResolver.query(uri, filePathColumn, null, null, null)
                    // use closes the cursor even when the early return below leaves
                    // onActivityResult.
                    if (cursor != null) cursor.use {
                        cursor.moveToFirst()
                        val columnIndex: Int = cursor.getColumnIndex(filePathColumn[0])
                        // Reads the MediaStore DATA column to get a real file path for upload; a
                        // NullPointerException raised along this path is caught below and only
                        // logged, so no entry is added.
                        val imagePath: String = cursor.getString(columnIndex)
                        val fileName = extractFileName(imagePath)
                        currentFile = File(imagePath)

                        //check file size < 50mb
                        if (!isFileSizeValid(currentFile!!))
                        {
                            // Oversized images are dropped after the error message, and no entry
                            // is added.
                            return
                        }
                        val model: FileUploadViewModel = FileUploadViewModel()
                        model.name = fileName
                        model.file = currentFile
                        model.state = FileUploadViewModel.STATE_QUEUED
                        model.type = FileUploadViewModel.TYPE_GALLERY
                        model.progress = 0
                        startUpload(model)
                    }
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                }
            } else if (requestCode == documentRequestCode) {
                val uri: Uri? = data?.data
                if (uri != null) {
                    val contentResolver: ContentResolver? = requireActivity().contentResolver
                    // A null projection returns every column, so DISPLAY_NAME can be read.
                    val cr: Cursor? = contentResolver!!.query(uri, null, null, null, null)
                    var fileName: String? = ""
                    // When the provider returns a row, its display name is used; otherwise the
                    // name is taken from the URI path.
                    if (cr != null && cr.moveToFirst()) {
                        val columnIndex: Int = cr.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        cr.moveToFirst()
                        fileName = cr.getString(columnIndex)
                    } else {
                        var path: String = uri.path ?: ""
                        if (path.lowercase(Locale.getDefault()).startsWith("file://")) {
                            path = File(URI.create(path)).absolutePath
                        }
                        if (path.lowercase(Locale.getDefault()).contains("primary")) {
                            val dat: List<String> =
                                path.split(":")
                            // A path naming the primary volume is mapped onto the external storage
                            // root. Example: /document/primary:Download/a.pdf splits at the colon,
                            // the prefix /document/primary: is removed, the root and a separator
                            // are put in front of Download/a.pdf, and the name becomes a.pdf.
                            path = Environment.getExternalStorageDirectory().absolutePath + File.separator + path.replace(dat[0] + ":", "")
                        }
                        fileName = extractFileName(path)
                    }
                    cr?.close()

                    // Only the name is checked, and the match ignores case, so A.PDF passes.
                    if (!fileName!!.lowercase(Locale.getDefault()).endsWith(".pdf")) {
                        showError("File doesn't seems like a PDF !")
                        return
                    }

                    try {
                        val inputStream = requireActivity().contentResolver.openInputStream(uri)
                        try {
                            // The content is copied into a uniquely named cache file because a
                            // content URI may not map to a readable path; the millisecond stamp
                            // keeps copies apart.
                            val extFile = File(requireActivity().cacheDir, "PDF_" + System.currentTimeMillis() + ".pdf")
                            val output = FileOutputStream(extFile)
                            // Copies in 4 KB blocks until read returns -1, then flushes so the
                            // size check sees the full length.
                            output.use { output ->
                                val buffer = ByteArray(4 * 1024)
                                while (true) {
                                    val byteCount = inputStream?.read(buffer)
                                    if (byteCount == -1) break
                                    if (byteCount == null) continue
                                    output.write(buffer, 0, byteCount)
                                }
                                output.flush()

                                // The size check runs on the copy, since only its length is known;
                                // an oversized PDF returns without adding an entry.
                                currentFile = extFile

                                //check file size < 50mb
                                if (!isFileSizeValid(currentFile!!))
                                {
                                    return
                                }


                                // The entry shows the provider's display name while the cache copy
                                // is what gets uploaded.
                                val model: FileUploadViewModel = FileUploadViewModel()
                                model.name = fileName
                                model.file = currentFile
                                model.state = FileUploadViewModel.STATE_QUEUED
                                model.type = FileUploadViewModel.TYPE_DOCUMENT
                                model.progress = 0
                                startUpload(model)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            try {
                                inputStream?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // region upload worker
    private fun startUpload(model: FileUploadViewModel) {
        // Appending before the thread starts lets the row appear at once in the queued state and
        // makes the entry visible to the progress callback's membership check.
        uploadFiles.add(model)
        refreshUploadState()
        // The request is built and handed to the web client off the UI thread; every callback
        // below goes through refreshUploadState, which posts view changes to the UI thread.
        val runnable: Runnable = Runnable {
            // Tagging the request with the file's absolute path lets onRemove and the progress
            // callback cancel it later; two entries for the same file share one tag.
            val request = MultipartRequest(1, ApiUrls.fileUploadUrl(), model.file, "",
                HashMap(),
                { response ->
                    Log.d("onResponse", "" + response)
                    try {
                        val json = JSONObject(response)
                        // Only a "200" code with a non-blank url moves the entry to state 55. Any
                        // other reply, or a body that is not valid JSON, marks the entry as
                        // failed in state 33.
                        if (json.optString("code") == "200" && !isBlankText(json.optString("url"))) {
                            // The stored URL is what saveDeliveryCheck later sends for this
                            // attachment.
                            model.url = json.optString("url")
                            model.state = FileUploadViewModel.STATE_FINISHED
                            refreshUploadState()
                        } else {
                            markUploadFailed(model)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        markUploadFailed(model)
                    }
                },
                { error ->
                    Log.d("error", "+error")
                    markUploadFailed(model)
                }) { transferred, progress ->
                Log.d("TRANSFERRED", "$transferred   $progress")
                // Progress for an entry no longer in uploadFiles cancels its request instead of
                // updating the entry.
                if (uploadFiles.contains(model)) {
                    model.progress = progress
                    model.state = FileUploadViewModel.STATE_UPLOADING
                } else {
                    DaldaDex.appDependenciesProvider.provideWebClient().cancel(model.file?.absolutePath)
                    Log.d("DELIVERY", "FILE CANCELLED")
                }
                refreshUploadState()
            }
            DaldaDex.appDependenciesProvider.provideWebClient().execute(request, model.file?.absolutePath)
        }
        val worker: Thread? = Thread(runnable)
        worker?.start()
    }

    /**
     * Handles both error replies and network errors. The message is posted to the UI thread
     * because callbacks may arrive off it, and the error state keeps hasPendingUploads true.
     */
    private fun markUploadFailed(model: FileUploadViewModel) {
        model.state = FileUploadViewModel.STATE_ERROR
        if (activity != null) {
            requireActivity().runOnUiThread(Runnable { showError("Error uploading file..") })
        }
        refreshUploadState()
    }

    private fun refreshUploadState() {
        // Nothing is redrawn while the fragment is not resumed; entries still change, and the next
        // refresh after resuming shows them.
        if (!isFragmentResumed) return
        activity?.runOnUiThread {
            uploadAdapter?.notifyDataSetChanged()
            // After the adapter changes, the list is resized so all rows show.
            setListViewHeight(uploadFileListView)
            try {
                //highlight save button as per upload
                if (hasPendingUploads()) {
                    // Grey signals that saving is blocked by unfinished entries, green that every
                    // entry is finished; any exception here, such as from the fragment losing its
                    // activity, is swallowed.
                    saveLogButton.setBackgroundColor(requireActivity().resources.getColor(R.color.light_grey))
                } else
                    saveLogButton.setBackgroundColor(requireActivity().resources.getColor(R.color.theme_green))
            } catch (_: Exception) {
            }
        }
    }
    //endregion
    private fun saveDeliveryCheck(isRejected: Boolean) {
        goBack()


        // Only valid input builds a request; on failure validateInputs has already shown the
        // reason.
        if (validateInputs(isRejected)) {
            Log.d("DeliverCheck","SaveLog Clicked")
            showLoading("Saving...")
            val request = DeliveryCheckSaveRequestModel()
            // The location comes from stored preferences and the business id from the base class
            // property.
            request.locationId = PreferenceStore.fromContext(requireContext()).locationId
            request.businessId = businessIdOrEmpty
            request.packagingState = packagingStateSpinner.selectedItem.toString()
            request.batchNumber = batchNumberEditText.getText().toString()
            request.productName = productNameEditText.getText().toString()
            // The cast expects a SupplierResponseModel; validation has already ruled out the hint
            // entry.
            request.supplier = (supplierSpinner.selectedItem as SupplierResponseModel)._id
            request.invoiceNumber = invoiceEditText.getText().toString()
            request.comment = commentsEditText.getText().toString()
            // The entry time comes from dateTimeButton, formatted as ISO 8601 in GMT.
            request.entryTime = DateFormatter.formatIso8601Gmt(dateTimeButton.selectedDateObj)
            request.isAreDatesChecked = checkBox.isChecked
            request.isRejected = isRejected
            val temperatureValueString = temperatureEditText.getText().toString()
            // A blank field leaves the temperature out. Otherwise validateInputs has already shown
            // the text parses as a float, and the unit is always Celsius.
            if (!(temperatureValueString == "")) {
                val temperatureModel = TemperatureRequestModel()
                temperatureModel.unit = "C"
                temperatureModel.value = temperatureValueString.toFloat()
                request.temperature = temperatureModel
            }
            // Only finished entries with a URL are sent; validation normally stops saving while
            // any queued or failed entry exists.
            val urlList = ArrayList<String>()
            for (model in uploadFiles) {
                if (model.state == FileUploadViewModel.STATE_FINISHED && model.url != null) {
                    urlList.add(model.url ?: "")
                }
            }
            request.urls = urlList
            MiscRepository.postDeliveryCheck(activity, request, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    showError(response.getMessage())
                    dismissLoading()
                    // The server message is shown either way, and the screen returns home only on
                    // success, so the user can correct and resend after a failure.
                    if (response.isSuccess()) goToHome()
                }

                override fun onError(error: VolleyError?, message: String) {
                    showError(message)
                    dismissLoading()
                }

            })
        }


    }

    /**
     * Sums each row's measured height plus the list padding and dividers, and fixes the list's
     * height to that total so every attachment row is laid out. Example: three 100 px rows, 8 px
     * top and bottom padding and a 2 px divider give 316 plus 4, a height of 320.
     */
    private fun setListViewHeight(listView: ListView) {
        val listAdapter = listView.adapter
        var totalHeight = listView.paddingTop + listView.paddingBottom
        for (i in 0 until listAdapter.count) {
            // Each row is built fresh without a recycled view and given wrap-content params, so
            // ViewGroup rows can be measured without params from a parent.
            val listItem = listAdapter.getView(i, null, listView)
            if (listItem is ViewGroup) {
                listItem.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
            // UNSPECIFIED lets each row report its natural height.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            totalHeight += listItem.measuredHeight
        }
        val params = listView.layoutParams
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
        listView.layoutParams = params
    }

    /**
     * Checks run in a fixed order, and the first blocking one returns: pending uploads, the
     * supplier hint, the packaging hint, required fields, the rejection comment, then the
     * temperature number.
     */
    private fun validateInputs(isRejected: Boolean): Boolean {
        if (!hasPendingUploads()) {
            // The hint supplier sits at the last index of supplierModels, so selecting it means no
            // supplier was chosen.
            if (supplierSpinner.selectedItemPosition == supplierModels.size - 1) {
                showError("Please select supplier")
                return false
            }
            if (packagingStateSpinner.selectedItemPosition == packagingStateSpinner.getCount()) {
                showError("Please select packaging state")
                return false
            }
            // Required-field checks accumulate instead of returning early, so every missing field
            // gets its own error mark in one pass.
            var isValid = true
            if (isBlankText(invoiceEditText.getText().toString())) {
                isValid = false
                invoiceEditText.setError("Required")
            }
            if (temperatureSwitch.isChecked) {
                if (isBlankText(temperatureEditText.getText().toString())) {
                    isValid = false
                    temperatureEditText.setError("Required")
                }
            }
            val supplierModel: SupplierResponseModel = (supplierSpinner.selectedItem as SupplierResponseModel)
            // Suppliers flagged for mandatory traceability also require a batch number and a
            // product name.
            if (supplierModel.isTraceabilityMandatory) {
                if (isBlankText(batchNumberEditText.getText().toString())) {
                    isValid = false
                    batchNumberEditText.setError("Required")
                }
                if (isBlankText(productNameEditText.getText().toString())) {
                    isValid = false
                    productNameEditText.setError("Required")
                }
            }
            if (isValid == false) {
                Log.d("Delivery Check", "Validation failed")
                (activity as HomeActivity?)?.showShortToast("All Fields Are Mandatory")
                return false
            } else {
                // A rejected delivery needs a reason in the comment, even when every other field
                // is filled.
                if (isRejected) {
                    if (isBlankText(commentsEditText.getText().toString())) {
                        showError("Comment is mandatory if delivery is rejected")
                        commentsEditText.setError("Required")
                        return false
                    }
                }
                // A blank temperature is accepted here, since a switched-on blank field was
                // already caught above.
                if (isBlankText(temperatureEditText.getText().toString())) return true
                try {
                    temperatureEditText.getText().toString().toFloat()
                    return true
                } catch (nfe: NumberFormatException) {
                    // An unparseable temperature is cleared so the user re-enters it, and control
                    // falls through to return false.
                    temperatureEditText.setText("")
                    showError("Please enter a valid temperature")
                }
            }
        } else showError("Files are uploading!")
        // Reached after a failed temperature parse or while uploads are pending.
        return false
    }
}
