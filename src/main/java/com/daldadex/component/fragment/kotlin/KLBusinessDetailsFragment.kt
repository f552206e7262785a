/*
 * Lets the user change the business's temperature and weight units, VAT number and address, and
 * replace the business logo. Saving compares the chosen units with AppConfig, and a change passes
 * through a confirmation dialog before submitBusinessDetails posts a BusinessDetailRequestModel. A
 * successful save stores the units on navigationHelper, flags the timeline for refresh, notifies
 * the listener and leaves the screen. The logo path goes from a popup to the camera (after storage
 * and camera permission checks) or a gallery pick, and the activity result becomes a File that
 * startUpload sends on a background thread. photoPath carries the camera file from createImageFile
 * to handleCapturedImage, so those two calls must happen in that order.
 */
package com.daldadex.component.fragment.kotlin

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import api.callback.ApiCallback
import com.daldadex.HomeActivity
import com.daldadex.DaldaDex
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.model.FileUploadViewModel
import com.daldadex.repository.MultipartRequest
import com.daldadex.repository.requestmodels.BusinessDetailRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.SettingsRepository
import com.squareup.picasso.Picasso
import app.support.AppConfig
import config.ApiUrls
import listener.BusinessDetailListener
import com.android.volley.VolleyError as ApiError
import org.json.JSONException
import org.json.JSONObject
import app.settings.DialogHelper
import app.settings.PreferenceStore
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Build instances through Factory.createFragment so that businessDetailListener is set; a fragment
 * built with the plain constructor keeps a null listener, and the save-success callback is then
 * skipped.
 */
class KLBusinessDetailsFragment : KLBaseFragment() {

    /**
     * Assigned only in createFragment; every use goes through a null-safe call, so saving works
     * without it.
     */
    private var businessDetailListener: BusinessDetailListener? = null

    override fun getLayoutResId(): Int =
        R.layout.fragment_business_details

    /**
     * These views are assigned in bindViews; reading any of them before that runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gramRadio: RadioButton
    lateinit var kgRadio: RadioButton
    lateinit var lbRadio: RadioButton
    lateinit var tempUnitToggle: SwitchCompat
    lateinit var businessName: TextView
    lateinit var vatNumber: EditText
    lateinit var businessAddress: EditText
    lateinit var saveButton: Button
    lateinit var logoImg: ImageView
    lateinit var changeLogoLayout: LinearLayout

    /**
     * Absolute path of the temp JPEG made by createImageFile. Only the most recent capture target
     * is kept, and handleCapturedImage reads it once the camera returns.
     */
    var photoPath: String? = null
    /**
     * The last file handed to startUpload, from either the gallery or the camera.
     */
    var selectedFile: File? = null
    /**
     * Kept so the popup's click handlers can dismiss it; each call to showLogoPopup replaces it.
     */
    var popupWindow: PopupWindow? = null

    override fun bindViews(view: View) {
        val unitRadioGroup: RadioGroup = view.findViewById(R.id.unit_radio_group)
        gramRadio = view.findViewById(R.id.unit_grams)
        kgRadio = view.findViewById(R.id.unit_kg)
        lbRadio = view.findViewById(R.id.unit_lbs)
        tempUnitToggle = view.findViewById(R.id.tempUnitToggle)
        businessName = view.findViewById(R.id.business_name)
        vatNumber = view.findViewById(R.id.vat_number)
        businessAddress = view.findViewById(R.id.business_address)
        saveButton = view.findViewById(R.id.save_button)
        logoImg = view.findViewById(R.id.logo_img)
        changeLogoLayout = view.findViewById(R.id.change_logo_layout)
        // A checked switch means Fahrenheit; any other shortUnit, including null, leaves it off,
        // which means Celsius.
        tempUnitToggle.isChecked = (AppConfig.shortUnit == "F")
        // All three radios are cleared first so that exactly one ends up checked from
        // AppConfig.weightUnit.
        kgRadio.isChecked = false
        lbRadio.isChecked = false
        gramRadio.isChecked = false
        val weightUnit = AppConfig.weightUnit
        if (weightUnit == "kg") {
            kgRadio.isChecked = true
        } else if (weightUnit == "lbs") {
            lbRadio.isChecked = true
        } else {
            gramRadio.isChecked = true
        }
    }

    override fun setupObservers() {
        // updateLogo(false) draws the stored logo without asking HomeActivity to reload its
        // business info.
        businessName.text = navigationHelper?.getBusinessName()
        updateLogo(false)
    }

    override fun setupListeners() {

    }

    override fun setupViews() {
        saveButton.setOnClickListener { saveBusinessDetails() }
        changeLogoLayout.setOnClickListener { requestLogoChange() }
    }

    fun saveBusinessDetails() {
        // Maps the UI state back to the same strings AppConfig holds, so the comparison below
        // works.
        val selectedTemp = if (tempUnitToggle.isChecked) "F" else "C"
        // Grams win if checked, then lbs; kg is chosen otherwise, including when no radio is
        // checked.
        val selectedWeight = when {
            gramRadio.isChecked -> "gram"
            lbRadio.isChecked -> "lbs"
            else -> "kg"
        }
        // Example: stored "C" and "kg", and the user turns the switch on, giving "F"; since "F"
        // differs from "C", the confirmation dialog appears. Unchanged units skip the dialog and
        // submit at once.
        if (AppConfig.shortUnit == selectedTemp && selectedWeight == AppConfig.weightUnit) {
            submitBusinessDetails(selectedWeight, selectedTemp)
        } else {
            confirmUnitChange(selectedWeight, selectedTemp)
        }
    }

    fun confirmUnitChange(selectedWeight: String, selectedTemp: String) {
        // The Cancel listener is empty, so the dialog just closes and nothing is sent; only
        // Continue submits the captured values.
        DialogHelper.showConfirmDialog(activity, "Change Temperature/Weight Unit",
                "This setting will impact older values in reports. Would you like to continue?",
                "Cancel", "Continue", DialogInterface.OnClickListener { _, _ -> }, DialogInterface.OnClickListener { _, _ -> submitBusinessDetails(selectedWeight, selectedTemp) })
    }

    fun submitBusinessDetails(selectedWeight: String, selectedTemp: String) {
        showLoading("Saving...")
        // The trim predicate strips leading and trailing characters up to and including space, so
        // control characters go too. The logo is sent as the URL held by navigationHelper, not as
        // a file.
        val requestModel = BusinessDetailRequestModel(businessAddress.text.toString().trim { it <= ' ' },
                vatNumber.text.toString().trim { it <= ' ' }, navigationHelper?.logoUrl,
                selectedTemp, selectedWeight)
        SettingsRepository.postBusinessDetail(requestModel, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                // The server message is shown whether or not the save succeeded, before the
                // loading indicator is dismissed.
                showError(response.message)
                dismissLoading()
                // The units are stored locally only after the server accepts them, so a rejected
                // save keeps the old units and the screen stays open.
                if (response.isSuccess) {
                    navigationHelper?.tempUnit = selectedTemp
                    navigationHelper?.weightUnit = selectedWeight
                    // The timeline is flagged so that it reloads after the settings change.
                    KLTimeLineViewFragment.setNeedsRefresh(true)
                    businessDetailListener?.onBusinessDetailsSaved()
                    goBack()
                    clearBackStack()
                }
            }

            // The units stay unchanged here, so the user can retry the save.
            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    fun requestLogoChange() {
        showLogoPopup()
    }

    @SuppressLint("InflateParams")
    fun showLogoPopup() {
        // Returns silently once the fragment has lost its view or activity, because requireContext
        // below would throw.
        if (view == null || activity == null) return
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Reuses the invoice upload popup layout; the document option is hidden further down, so
        // only the camera and the gallery are offered.
        val popupView = inflater.inflate(R.layout.upload_invoice_popup_window, null)
        val cameraLayout = popupView.findViewById<LinearLayout>(R.id.layout_camera)
        val galleryLayout = popupView.findViewById<LinearLayout>(R.id.layout_photo_gallery)
        val documentLayout = popupView.findViewById<LinearLayout>(R.id.layout_document)
        // The popup is dismissed first, then the device is checked for any camera before
        // launchCamera runs the permission flow.
        cameraLayout.setOnClickListener {
            popupWindow?.dismiss()
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                launchCamera()
            } else {
                showError("Device does not have a camera")
            }
        }
        galleryLayout.setOnClickListener {
            popupWindow?.dismiss()
            openGallery()
        }
        documentLayout.visibility = View.GONE
        popupWindow = PopupWindow(
            popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Elevation is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow!!.elevation = 5.0f
        }
        // A background drawable together with outsideTouchable and focusable lets a tap outside
        // the popup, or Back, dismiss it.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isFocusable = true
        popupWindow!!.showAsDropDown(changeLogoLayout)
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(): File {
        // createTempFile adds a random part after the prefix, so two captures in the same second
        // still get distinct files. If getExternalFilesDir returns null, createTempFile uses the
        // system temp directory.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "CAMERA_" + timeStamp + "_"
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        // The path is stored before returning so that handleCapturedImage can find the file after
        // the camera result.
        photoPath = image.absolutePath
        return image
    }

    fun dispatchTakePicture() {
        if (activity == null) return
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app handles ACTION_IMAGE_CAPTURE, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (e: IOException) {
                showError("Unable to create image file")
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared by the app. The camera app
                // writes the full image into photoFile through EXTRA_OUTPUT, so the result intent
                // need not carry image data.
                val photoURI = FileProvider.getUriForFile(requireContext(), "com.daldadex.fileprovider",
                        photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // 12345: camera capture request
                ActivityCompat.startActivityForResult(requireActivity(), takePictureIntent, 12345, null)
            }
        }
    }

    fun openGallery() {
        if (activity == null) return
        // ACTION_PICK on the external images URI opens a picker; EXTRA_LOCAL_ONLY asks for items
        // already on the device.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        // 2345: gallery pick request
        ActivityCompat.startActivityForResult(requireActivity(), intent, 2345, null)
    }

    fun launchCamera() {
        // Storage permission is checked before camera permission, and each request asks for only
        // one of them. Example: storage not held gives request 2131, and on grant
        // onRequestPermissionsResult also checks camera; if camera is still missing it shows the
        // error, and the next tap reaches the camera branch.
        if (view != null && activity != null) {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                // A true rationale means the user has denied before; the code only shows a message
                // and does not ask again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showError("Permission required to capture image")
                } else {
                    ActivityCompat.requestPermissions(requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2131)
                }
            } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
                    showError("Permission required to capture image")
                } else {
                    ActivityCompat.requestPermissions(requireActivity(),
                        arrayOf(Manifest.permission.CAMERA), 2141)
                }
            } else {
                dispatchTakePicture()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray) {
        // grantResults[0] answers the single permission requested. An empty array counts as
        // denial, and other request codes are ignored.
        when (requestCode) {
            // storage permission answered; camera permission must also be held
            2131 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePicture()
                } else {
                    showError("Permission required to capture image")
                }
            }

            // camera permission answered; storage permission must also be held
            2141 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePicture()
                } else {
                    showError("Permission required to capture image")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A camera result needs no intent data because the image is already in the EXTRA_OUTPUT
        // file, while a gallery result needs data for its URI. Cancelled results match neither
        // branch.
        when {
            requestCode == 12345 && resultCode == Activity.RESULT_OK -> {
                handleCapturedImage()
            }

            resultCode == Activity.RESULT_OK && data != null && requestCode == 2345 -> {
                handleGalleryResult(data)
            }
        }
    }

    fun handleGalleryResult(data: Intent) {
        // The content URI is resolved to a filesystem path through the MediaStore DATA column,
        // because the upload takes a File.
        try {
            val selectedImageUri = data.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            if (selectedImageUri != null) {
                val cursor: Cursor? = requireActivity().getContentResolver().query(selectedImageUri,
                    filePathColumn, null, null, null)
                // use closes the cursor even if reading it throws. Only the first row is read.
                if (cursor != null) cursor.use {
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    val filePath = cursor.getString(columnIndex)
                    val fileName = getFileName(filePath)
                    selectedFile = File(filePath)
                    if (isFileSizeValid(selectedFile!!)) {
                        val fileUploadViewModel = FileUploadViewModel()
                        fileUploadViewModel.name = fileName
                        fileUploadViewModel.file = selectedFile
                        fileUploadViewModel.state = FileUploadViewModel.STATE_QUEUED
                        fileUploadViewModel.type = FileUploadViewModel.TYPE_GALLERY
                        fileUploadViewModel.progress = 0
                        startUpload(fileUploadViewModel)
                    }
                }
            }
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
            showError("Unable to load selected image")
        }
    }

    fun getFileName(path: String): String {
        // Returns the text after the last "/": "/storage/pics/logo.png" gives "logo.png", a path
        // with no slash gives the whole string, and a trailing slash gives "".
        val stringSplitter = path.split("/").toTypedArray()
        return stringSplitter[stringSplitter.size - 1]
    }

    fun isFileSizeValid(selectedFile: File): Boolean {
        // Integer division truncates. 11,000,000 bytes becomes 10742 KB and then 10 MB, so it is
        // accepted; 11,534,336 bytes becomes exactly 11 MB and is rejected with a message.
        val fileSizeInMB = selectedFile.length() / 1024 / 1024
        if (fileSizeInMB > 10L) {
            showError("Max file size is 10mb!")
        }
        return fileSizeInMB <= 10L
    }

    fun handleCapturedImage() {
        // Relies on photoPath having been set by createImageFile. Unlike the gallery path, no size
        // check runs here.
        selectedFile = File(photoPath)
        val fileUploadViewModel = FileUploadViewModel()
        fileUploadViewModel.state = FileUploadViewModel.STATE_QUEUED
        fileUploadViewModel.progress = 0
        fileUploadViewModel.type = FileUploadViewModel.TYPE_CAMERA
        fileUploadViewModel.file = selectedFile
        fileUploadViewModel.name = selectedFile?.name
        startUpload(fileUploadViewModel)
    }

    /**
     * The loading indicator is shown on the calling thread. Every UI change from the request
     * callbacks is posted back through runOnUiThread.
     */
    fun startUpload(fileUploadViewModel: FileUploadViewModel) {
        showLoading("Uploading..")

        Thread {
            // businessIdOrEmpty is appended as the businessId query parameter on the upload URL.
            val request = MultipartRequest(1, ApiUrls.fileUploadUrl() + "?businessId=" +
                    businessIdOrEmpty, fileUploadViewModel.file, "",
                HashMap<String, String>(), { response ->
                    Log.d("onResponse", "" + response)
                    try {
                        val responseObject = JSONObject(response)
                        // Success needs the code string "200" and a non-blank url. optString
                        // returns "" for a missing key, so a missing field counts as failure.
                        if ("200" == responseObject.optString("code") && !isBlankText(
                            responseObject.optString("url"))
                        ) {
                            // If the fragment is detached, activity is null and none of this runs.
                            activity?.runOnUiThread {
                                showError("Logo Updated")
                                // The new URL goes to navigationHelper; updateLogo(true) then
                                // redraws from the URL stored in PreferenceStore and reloads
                                // HomeActivity's business info.
                                navigationHelper?.setLogoUrl(responseObject.optString("url"))
                                updateLogo(true)
                                dismissLoading()
                            }
                        } else {
                            showUploadFailed()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showUploadFailed()
                    }
                },
                {
                    Log.d("error", "+error")
                    // Only this error path changes the model's state; the success path leaves it
                    // STATE_QUEUED.
                    fileUploadViewModel.state = FileUploadViewModel.STATE_ERROR
                    showUploadFailed()
                },
                { transferredBytes, totalSize ->
                    Log.d("TRANSFERRED", "" + transferredBytes + "   " + totalSize)
                })
            // execute is called on this background thread with the file's path, or an empty string
            // when there is no file.
            DaldaDex.appDependenciesProvider.provideWebClient().execute(request, fileUploadViewModel.file?.absolutePath ?: "")
        }.start()
    }

    private fun showUploadFailed() {
        // If the fragment is detached, activity is null, so no message is shown and dismissLoading
        // does not run.
        activity?.runOnUiThread {
            showError("Error uploading file..")
            dismissLoading()
        }
    }

    fun updateLogo(refreshActivity: Boolean) {
        // Returns while the view is absent, because requireContext and logoImg need an attached
        // fragment.
        if (view == null) return
        val logoUrl = PreferenceStore.fromContext(requireContext()).logoUrl
        if (!isBlankText(logoUrl)) {
            logoImg.visibility = View.VISIBLE
            // Picasso loads the image asynchronously into logoImg; a blank URL hides the view
            // instead.
            Picasso.get().load(logoUrl).into(logoImg)
        } else {
            logoImg.visibility = View.GONE
        }
        // The cast requires the host activity to be a HomeActivity, and it runs only when
        // refreshActivity is true, as after a successful upload.
        if (refreshActivity) (activity as HomeActivity).loadBusinessInfo()
    }

    companion object Factory {
        /**
         * The only place that sets businessDetailListener, so use this instead of the constructor.
         */
        fun createFragment(businessDetailListener: BusinessDetailListener): KLBusinessDetailsFragment {
            val fragment = KLBusinessDetailsFragment()
            fragment.businessDetailListener = businessDetailListener
            return fragment
        }
    }
}
