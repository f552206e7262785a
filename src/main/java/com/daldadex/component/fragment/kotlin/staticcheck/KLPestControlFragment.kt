/*
 * Collects a pest-control log entry (date and time, a sign of pest chosen in a spinner, a comment
 * and up to ten attached files) and posts it through MiscRepository. Files come from the camera,
 * the gallery or a PDF picker and are added to uploadFiles, which also backs the list adapter.
 * Each file then uploads on its own thread through the shared web client, tagged with its absolute
 * path, and the upload callbacks update the entry and refresh the list. Saving is refused while
 * any entry has not reached the finished state, and the request carries the URLs of the finished
 * uploads. setupObservers must create uploadAdapter before any file is added, because each list
 * refresh dereferences it.
 */
package com.daldadex.component.fragment.kotlin.staticcheck

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.daldadex.DaldaDex
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.customview.MontserratRegularEditText
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.model.FileUploadViewModel
import com.daldadex.repository.MultipartRequest
import com.daldadex.repository.requestmodels.PestSaveRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import adapters.FileUploadAdapter
import adapters.HintArrayAdapter2
import api.callback.ApiCallback
import config.ApiUrls
import app.support.DateFormatter
import listeners.FileActionListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.VolleyError

class KLPestControlFragment : KLBaseFragment() {

    private lateinit var saveLogButton: Button
    private lateinit var dateTimeButton: DateTimeButton

    private lateinit var summaryEditText: MontserratRegularEditText
    private lateinit var signOfPestSpinner: Spinner
    private lateinit var uploadInvoiceButton: Button
    private lateinit var uploadFileListView: ListView

    /**
     * Stays null until setupObservers runs. updateUploadListOnUi uses it with !!, so a refresh
     * before then throws.
     */
    var uploadAdapter: FileUploadAdapter? = null
    /**
     * The same list instance is handed to FileUploadAdapter, so adding or removing entries changes
     * what the ListView shows after the next notifyDataSetChanged. The progress callback in
     * startUpload checks membership here to decide whether to keep or cancel a transfer.
     */
    private val uploadFiles = mutableListOf<FileUploadViewModel>()

    /**
     * Returns true at the first entry whose state is not finished, so queued, uploading and error
     * entries all block saving. An empty list returns false; for example, one finished entry plus
     * one error entry returns true.
     */
    private fun hasUploadingFiles(): Boolean {
        for (file in uploadFiles) {
            if(file.state != FileUploadViewModel.STATE_FINISHED)
                return true
        }
        return false
    }

    /**
     * These codes route results in onActivityResult and onRequestPermissionsResult. The
     * camera-permission request uses the literal 11110 rather than a field.
     */
    private val pickRequestCode = 2345
    private val documentRequestCode = 3456
    private val cameraRequestCode = 12345
    private val permissionRequestCode = 2131

    override fun getLayoutResId(): Int
    {
        return R.layout.fragment_pest_control
    }
    /**
     * Clearing uploadFiles here means that each time this runs, the view starts with no
     * attachments, even if an earlier upload thread is still running.
     */
    override fun setupListeners() {
        setupSignOfPestSpinner()
        uploadFiles.clear()
    }

    override fun bindViews(view: View) {
        saveLogButton = view.findViewById(R.id.fragment_pest_check_button_save_log)
        dateTimeButton = view.findViewById(R.id.fragment_pest_control_button_date_time_button)
        summaryEditText = view.findViewById(R.id.fragment_pest_control_edit_text_comments)
        signOfPestSpinner = view.findViewById(R.id.fragment_pest_check_pest_type_spinner)
        uploadInvoiceButton = view.findViewById(R.id.button_upload_invoice)
        uploadFileListView = view.findViewById(R.id.listView)
    }

    override fun setupViews() {

        saveLogButton.setOnClickListener {
            // Clicks that arrive within debounceDelay milliseconds of the last accepted click are
            // dropped before the button is touched. elapsedRealtime is used because it is not
            // affected by changes to the wall clock.
            if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay) {
                return@setOnClickListener
            }
            // The button is disabled and re-enabled within the same click handler, so it is off
            // only while validation and the start of submitPestCheck run synchronously.
            saveLogButton.isEnabled = false
            Log.d("CLICKED", "Clicked")
            lastActionTime = SystemClock.elapsedRealtime()
            if (validateBeforeSave()) {
                submitPestCheck()
            }
            saveLogButton.isEnabled = true
        }

        uploadInvoiceButton.setOnClickListener {
            showUploadPopup()
        }

    }


    /**
     * Shows a drop-down under the upload button with three sources. Each source dismisses the
     * popup first and then applies the ten-file cap before launching its picker.
     */
    private fun showUploadPopup() {
        if (context == null) return
        val layoutInflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = layoutInflater.inflate(R.layout.upload_invoice_popup_window, null)

        // Find your LinearLayout views inside the popup
        val cameraLayout: LinearLayout = customView.findViewById(R.id.layout_camera)
        val photoGalleryLayout: LinearLayout = customView.findViewById(R.id.layout_photo_gallery)
        val documentLayout: LinearLayout = customView.findViewById(R.id.layout_document)

        // Create a PopupWindow
        val popupWindow = PopupWindow(
            customView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Set elevation and background for the popup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.elevation = 5.0f
        }
        // On older platform versions, PopupWindow only dismisses on an outside touch when a
        // background drawable is set, so an empty BitmapDrawable is supplied for that purpose.
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        // Set touchable and outside touch dismissible
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        // Show the popup below the uploadInvoiceButton
        popupWindow.showAsDropDown(uploadInvoiceButton)

        // Set click listener for Camera option
        cameraLayout.setOnClickListener {
            popupWindow.dismiss()
            if (!canAddMoreFiles())
                return@setOnClickListener
            checkStoragePermissionAndCapture()
        }

        // Set click listener for Photo From Gallery option
        photoGalleryLayout.setOnClickListener {
            popupWindow.dismiss()
            if (!canAddMoreFiles())
                return@setOnClickListener
            launchGalleryPicker()
        }

        // Set click listener for Document option
        documentLayout.setOnClickListener {
            popupWindow.dismiss()
            if (!canAddMoreFiles())
                return@setOnClickListener
            launchPdfPicker()
        }
    }

    /**
     * The cap counts every entry, including failed ones, so a list of ten entries with errors
     * still blocks new files until some are removed. An eleventh pick is refused with an error
     * message.
     */
    private fun canAddMoreFiles(): Boolean {
        if(uploadFiles.size < 10){
            return true
        }else{
            showError("Maximum 10 files allowed!")
            return false
        }
    }

    /**
     * The storage permission is checked first, then launchCameraIntent checks CAMERA. If the
     * system says a rationale should be shown, only an error message appears and no request is
     * made. Otherwise the request result comes back to onRequestPermissionsResult with
     * permissionRequestCode.
     */
    private fun checkStoragePermissionAndCapture() {
        if (activity == null)
            return
        val storagePermissionCheck =
            ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE)
        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (
                ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    WRITE_EXTERNAL_STORAGE
                )
            ) {
                showError("Permission required to capture image")
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(WRITE_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            }
        }else{
            // Storage permission granted, start the camera intent
            launchCameraIntent()
        }
    }

    private fun launchCameraIntent() {
        if (activity == null)
            return

        // The fragment's own requestPermissions is used, so the result comes back to this fragment
        // with 11110. When no app handles image capture, resolveActivity returns null and nothing
        // happens, with no message.
        if(androidx.core.content.PermissionChecker.checkSelfPermission(requireActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 11110)
        }else{
            val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (pictureIntent.resolveActivity(requireActivity().packageManager) != null) {
                startActivityForResult(pictureIntent, cameraRequestCode)
            }
        }
    }

    /**
     * The chooser filters for PDFs, but onActivityResult still checks that the returned name ends
     * in ".pdf", because a provider may return other content.
     */
    private fun launchPdfPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "application/pdf" // Filter for PDF files
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        startActivityForResult(Intent.createChooser(intent, "Select File"), documentRequestCode)
    }

    private fun launchGalleryPicker() {
        // EXTRA_LOCAL_ONLY asks for images already on the device, because handleGalleryResult
        // needs a readable file path from the DATA column.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
        startActivityForResult(intent, pickRequestCode)
    }

    /**
     * Returns the text after the last "/": "a/b/c.jpg" gives "c.jpg", a path with no slash is
     * returned whole, and a trailing slash gives "". A null argument throws a NullPointerException
     * at !!, which handleGalleryResult catches.
     */
    private fun getFileNameFromPath(data: String?): String {
        val strings = data!!.split("/").toTypedArray()
        return strings[strings.size - 1]
    }

    private fun isFileSizeValid(file: File): Boolean {
        // Integer division truncates, so the limit is really anything under 51 MiB. For example,
        // 52,428,800 bytes is 50 and passes, and 53,477,376 bytes is 51 and is rejected with a
        // message.
        val fileSizeInMB = file.length() / 1024 / 1024
        if (fileSizeInMB > 50) {
            showError("Max file size is 50mb!")
        }
        return fileSizeInMB <= 50
    }

    /**
     * The storage request (permissionRequestCode) and the camera request (11110) both lead to
     * launchCameraIntent when granted. That method checks CAMERA again, so granting storage can
     * trigger a second request for the camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if(requestCode == permissionRequestCode)
        {
            // An empty grantResults array means the request was interrupted, and it is treated the
            // same as a denial.
            if ((grantResults.size == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                showError("Permission required to capture image")
            }else{
                launchCameraIntent()
            }
        } else if (requestCode == 11110) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCameraIntent()
            } else {
                showError("Permission required to capture image")
            }
        }
    }


    /**
     * Callers include the upload callbacks in startUpload, so the adapter update is posted to the
     * UI thread. When the fragment is detached, the refresh is skipped without any message.
     */
    private fun refreshUploadList() {
        if (activity == null)
            return
        requireActivity().runOnUiThread { updateUploadListOnUi() }
    }

    private fun updateUploadListOnUi() {
        uploadAdapter!!.notifyDataSetChanged()
        setListViewHeightBasedOnChildren(uploadFileListView)
    }

    companion object {
        /**
         * Makes a ListView as tall as all its rows, so it shows them all without scrolling inside
         * other scrolling content. The height is padding plus each row's unconstrained measured
         * height plus one divider between each pair of rows. For example, three 60px rows, 8px
         * padding top and bottom and 2px dividers give 16 + 180 + 4 = 200.
         */
        fun setListViewHeightBasedOnChildren(listView: ListView?) {
            val listAdapter: ListAdapter = listView!!.adapter ?: return
            var totalHeight = listView.paddingTop + listView.paddingBottom
            for (i in 0 until listAdapter.count) {
                val listItem: View = listAdapter.getView(i, null, listView)
                if (listItem is ViewGroup) {
                    // Each ViewGroup row gets WRAP_CONTENT layout params before measure(0, 0), so
                    // rows inflated without params can still be measured with an unspecified size.
                    listItem.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                listItem.measure(0, 0)
                totalHeight += listItem.measuredHeight
            }
            val params = listView.layoutParams
            params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
            listView.layoutParams = params
        }
    }

    override fun setupObservers() {
        if (activity == null)
            return
        // onRetry and onRemove act on the list item the user tapped in a row, and both go through
        // the same web client key used in startUpload.
        uploadAdapter = FileUploadAdapter(requireActivity(), R.layout.file_upload_row_item, uploadFiles, object :
            FileActionListener<FileUploadViewModel> {
            override fun onRetry(item: FileUploadViewModel) {
                // Removing and re-adding moves the entry to the end of the list and starts a new
                // upload thread for the same model. Its state is left as it was until the first
                // progress callback sets it to uploading.
                uploadFiles.remove(item)
                addUploadFile(item)
                showError("Retrying...")
            }

            override fun onRemove(item: FileUploadViewModel) {
                // Cancels any request tagged with this file's absolute path, the key that
                // startUpload passes to execute. If the entry is no longer in uploadFiles, the
                // progress callback also cancels that key.
                DaldaDex.appDependenciesProvider.provideWebClient().cancel(item.file?.absolutePath)
                refreshUploadList()
            }

        })
        uploadFileListView.adapter = uploadAdapter
    }

    /**
     * Selects the position equal to adapter.count. validateBeforeSave treats that same value as
     * "no sign of pest chosen".
     */
    private fun setupSignOfPestSpinner() {

        if (context == null)
            return

        // Create an ArrayAdapter using the string array and a default spinner layout
        val context: Context = requireContext()
        val items = resources.getStringArray(R.array.sign_of_pest)
        val adapter = HintArrayAdapter2(context, android.R.layout.simple_spinner_item, items)
        signOfPestSpinner.adapter = adapter
        signOfPestSpinner.setSelection(adapter.count)

    }

    /**
     * The checks run in a fixed order: pending uploads, then whether anything was given at all,
     * then the comment rule. The first failure shows its message and stops.
     */
    private fun validateBeforeSave(): Boolean {

        if(hasUploadingFiles()) {
            showError("Files are uploading!")
            return false
        }

        val position = signOfPestSpinner.selectedItemPosition
        // With no sign chosen, at least one file is required. Its state was already checked above,
        // so any file here is finished.
        if(position == signOfPestSpinner.count){
            if(uploadFiles.isEmpty()) {
                showError("Please select signs of pest or upload some files")
                return false
            }
        }

        // Only position 0 skips the comment requirement. Every other position, including the
        // no-choice position, needs non-blank text. The field also gets an inline "Required"
        // error.
        if (signOfPestSpinner.selectedItemPosition != 0) {
            if (isBlankText(summaryEditText.text.toString())) {
                showError("Comment is mandatory")
                summaryEditText.error = "Required"
                return false
            }
        }
        return true
    }

    /**
     * goBack runs before the request is posted, so the callbacks arrive after navigation has
     * already left this screen. They dismiss the loader, show the server's message, and go home
     * only when isSuccess is true.
     */
    private fun submitPestCheck() {
        showLoading("Saving...")
        val pestSaveRequestModel = PestSaveRequestModel()
        pestSaveRequestModel.locationId = navigationHelper?.locationId
        pestSaveRequestModel.businessId = businessIdOrEmpty
        pestSaveRequestModel.entryTime = DateFormatter.formatIso8601Gmt(dateTimeButton.selectedDateObj)
        // The selected item's text is sent, not its index.
        pestSaveRequestModel.signofPest = signOfPestSpinner.selectedItem.toString()
        pestSaveRequestModel.summary = summaryEditText.text.toString()

        val uploadedUrls: ArrayList<String> = ArrayList()
        // Only finished entries that have a URL are sent. Validation has already refused saving
        // while any entry was unfinished.
        for (uploadFile in uploadFiles) {
            if (uploadFile.state == FileUploadViewModel.STATE_FINISHED && uploadFile.url != null) {
                uploadedUrls.add(uploadFile.url ?: "")
            }
        }
        pestSaveRequestModel.urls = uploadedUrls
        goBack()
        MiscRepository.postPestCheck(activity, pestSaveRequestModel, object :
            ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(t: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                showError(t.getMessage())
                if (t.isSuccess) {
                    goToHome()
                }
            }
            override fun onError(e: VolleyError?, message: String) {
                showError(message)
                dismissLoading()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A camera result carries its image as a Bitmap in the "data" extra. After a successful
        // save the method returns. Without the extra, a toast is shown and control falls into the
        // block below, where no request code matches.
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {

            if (data != null && data.extras != null && data.extras!!["data"] != null) {
                val photo = data.extras!!["data"] as Bitmap
                saveCapturedBitmap(photo)
                return
            }else{
                Toast.makeText(activity, "Failed to capture", Toast.LENGTH_SHORT).show()
            }
        }
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequestCode) {
                handleGalleryResult(data)
            }else if(requestCode == documentRequestCode) {
                // A missing URI ends handling with no message.
                val uri = data!!.data ?: return
                // The provider's DISPLAY_NAME column is tried first. The path parsing in the else
                // branch only runs when there is no cursor or no row.
                val cursor = requireActivity().contentResolver.query(uri, null, null, null, null)
                var fileName: String? = null
                if (cursor != null && cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    cursor.moveToFirst()
                    fileName = cursor.getString(nameIndex)
                }else{
                    var p = uri.path!!
                    if (p.lowercase(Locale.getDefault()).startsWith("file://")) {
                        p = File(URI.create(p)).absolutePath
                    }
                    if (p.lowercase(Locale.getDefault()).contains("primary")) {
                        val split = p.split(":").toTypedArray()
                        p = Environment.getExternalStorageDirectory().absolutePath + File.separator + p.replace(
                            split[0] + ":",
                            ""
                        )
                    }
                    fileName = getFileNameFromPath(p)
                }
                cursor?.close()

                // Only the name's extension is checked, case-insensitively. The content itself is
                // not inspected.
                if (fileName == null || !fileName.lowercase(Locale.getDefault()).endsWith(".pdf")) {
                    showError("File doesn't seems like a PDF !")
                    return
                }
                // File picked is PDF
                try {
                    // A content URI is not a file path, so its bytes are copied into cacheDir
                    // under a timestamped name. The size limit is then checked on that copy.
                    val inputStream = requireActivity().contentResolver.openInputStream(uri)
                    val pdfFile = File(
                        requireActivity().cacheDir,
                        "PDF_" + System.currentTimeMillis() + ".pdf"
                    )
                    try {
                        FileOutputStream(pdfFile).use { outputStream ->
                            val buffer = ByteArray(4096)
                            var bytesRead: Int
                            // read returns -1 at end of stream. Each pass writes exactly the
                            // number of bytes read, so the last partial buffer is not padded.
                            while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }

                            outputStream.flush()

                            if (isFileSizeValid(pdfFile)) {
                                val fileUploadViewModel = FileUploadViewModel()
                                fileUploadViewModel.name = fileName
                                fileUploadViewModel.file = pdfFile
                                fileUploadViewModel.state = FileUploadViewModel.STATE_QUEUED
                                fileUploadViewModel.type = FileUploadViewModel.TYPE_DOCUMENT
                                fileUploadViewModel.progress = 0
                                addUploadFile(fileUploadViewModel)
                            }
                        }
                    } catch (e: IOException) {
                        // A failed copy deletes the partial cache file and tells the user. The
                        // finally block then closes the input stream whether or not the copy
                        // succeeded.
                        e.printStackTrace()
                        pdfFile.delete()
                        showError("Failed to read the selected file")
                    } finally {
                        try {
                            inputStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: FileNotFoundException) {
                    // Thrown by openInputStream when the provider cannot open the URI. This is
                    // only logged, and the user sees no message.
                    e.printStackTrace()
                }
            } else if (requestCode == 11110) {
                // Re-runs the camera flow when a result arrives with the camera-permission code
                // and RESULT_OK.
                launchCameraIntent()
            }
        }
    }

    /**
     * The bitmap is encoded as a quality-90 JPEG and written to the external storage root under a
     * timestamped name. No size check is done. If the write fails, the file is deleted and an
     * error is shown, and no entry is added.
     */
    private fun saveCapturedBitmap(photoBitmap: Bitmap) {
        // Convert Bitmap to byte array
        val byteArrayOutputStream = ByteArrayOutputStream()
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()

        // Create a file to save the image
        val filename = "Camera_" + System.currentTimeMillis() + ".jpg"
        val file = File(Environment.getExternalStorageDirectory(), filename)

        try {
            val outputStream = FileOutputStream(file)
            outputStream.write(byteArray)
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
            showError("Failed to save image")
            return
        }
        val fileUploadViewModel = FileUploadViewModel()
        fileUploadViewModel.state = FileUploadViewModel.STATE_QUEUED
        fileUploadViewModel.progress = 0
        fileUploadViewModel.type = FileUploadViewModel.TYPE_CAMERA
        fileUploadViewModel.file = file
        fileUploadViewModel.name = file.name
        addUploadFile(fileUploadViewModel)

    }

    /**
     * Resolves the picked image to a filesystem path through the DATA column. A missing URI, a
     * null cursor or a null path throws a NullPointerException, which is caught and only logged,
     * so the pick is dropped silently.
     */
    private fun handleGalleryResult(data: Intent?) {
        try {
            val uri = data!!.data!!
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = requireActivity().contentResolver
                .query(uri, projection, null, null, null)!!
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(projection[0])
            val picturePath = cursor.getString(columnIndex)
            cursor.close()
            val fileName = getFileNameFromPath(picturePath)

            val file = File(picturePath)
            if (isFileSizeValid(file)) {
                val fileUploadViewModel = FileUploadViewModel()
                fileUploadViewModel.name = fileName
                fileUploadViewModel.file = file
                fileUploadViewModel.state = FileUploadViewModel.STATE_QUEUED
                fileUploadViewModel.type = FileUploadViewModel.TYPE_GALLERY
                fileUploadViewModel.progress = 0
                addUploadFile(fileUploadViewModel)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * The entry is added and shown before the upload thread starts, so the progress callback's
     * membership check in startUpload finds it.
     */
    private fun addUploadFile(fileUploadViewModel: FileUploadViewModel) {
        uploadFiles.add(fileUploadViewModel)
        refreshUploadList()
        Thread { startUpload(fileUploadViewModel) }.start()
    }

    private fun startUpload(fileUploadViewModel: FileUploadViewModel) {

        // The file's absolute path is the key later passed to execute and to every cancel call.
        // Two entries with the same path would share one key.
        val request = MultipartRequest(
            1,
            ApiUrls.fileUploadUrl(),
            fileUploadViewModel.file,
            "",
            HashMap(),
            { response ->
            Log.d("onResponse", "" + response)
            try {
                val responseJson = JSONObject(response)
                // Success needs code "200" as a string and a non-blank url; anything else, or a
                // body that is not valid JSON, marks the file as failed in state 33.
                if ((responseJson.optString("code") == "200") && (!isBlankText(responseJson.optString("url")))) {
                    fileUploadViewModel.url = responseJson.optString("url")
                    fileUploadViewModel.state = FileUploadViewModel.STATE_FINISHED
                    refreshUploadList()
                } else {
                    markUploadFailed(fileUploadViewModel)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                markUploadFailed(fileUploadViewModel)
            }
        },
            {
                Log.d("error", "+error")
                markUploadFailed(fileUploadViewModel)
            },
            { bytesTransferred, progressPercent ->
                Log.d("TRANSFERRED", "$bytesTransferred   $progressPercent")
                // Progress for an entry that is no longer in uploadFiles cancels its request
                // instead of updating it. Otherwise the percentage is stored and the state becomes
                // uploading, which keeps hasUploadingFiles true.
                if (uploadFiles.contains(fileUploadViewModel)) {
                    fileUploadViewModel.progress = progressPercent
                    fileUploadViewModel.state = FileUploadViewModel.STATE_UPLOADING
                } else {
                    DaldaDex.appDependenciesProvider.provideWebClient().cancel(fileUploadViewModel.file?.absolutePath)
                    Log.d("DELIVERY", "FILE CANCELLED")
                }
                refreshUploadList()
            }
        )
        // Runs on the thread started by addUploadFile and hands the request to the shared web
        // client under the path key.
        DaldaDex.appDependenciesProvider.provideWebClient().execute(request, fileUploadViewModel.file?.absolutePath)
    }

    /**
     * The error state keeps hasUploadingFiles true, so saving stays blocked until the entry is
     * retried successfully. The toast is posted to the UI thread because upload callbacks may call
     * this from elsewhere.
     */
    private fun markUploadFailed(fileUploadViewModel: FileUploadViewModel) {
        fileUploadViewModel.state = FileUploadViewModel.STATE_ERROR
        requireActivity().runOnUiThread { showError("Error uploading file..") }
        refreshUploadList()
    }
}
