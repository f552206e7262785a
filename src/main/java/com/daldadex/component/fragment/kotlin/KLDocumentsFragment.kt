/*
 * Keeps the business's document list in step with DocumentUploadRepository and sends every write
 * through one shared callback. Each load replaces the whole list. Rename, delete and the last step
 * of an upload all send a request whose answer goes to saved(), which shows the message and
 * reloads on success. An upload runs in two steps: the picked content is copied into a cache file
 * and posted to the upload URL, then the URL in the reply is saved as a new document through the
 * same save() that renaming uses.
 */
package com.daldadex.component.fragment.kotlin

import adapters.DocumentListAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import app.settings.DialogHelper
import com.daldadex.DaldaDex
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.R
import com.daldadex.repository.MultipartRequest
import com.daldadex.repository.models.DocumentModel
import com.daldadex.repository.requestmodels.DocumentUploadRequestModel
import com.daldadex.repository.responsemodels.DocumentResponseModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.DocumentUploadRepository
import config.ApiUrls
import listeners.ItemActionListener
import org.json.JSONObject
import java.io.File
import com.android.volley.VolleyError as ApiError

/**
 * The business's documents: lists them, uploads a picked file and saves it as a document, renames,
 * opens and removes one.
 */
class KLDocumentsFragment : KLBaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var uploadButton: Button
    /**
     * Shared by the adapter and loadDocuments, which replaces its contents in place.
     */
    private val documents: MutableList<DocumentModel> = ArrayList()

    /**
     * Built when the fragment is constructed, before any view exists; setupViews attaches it to
     * the list.
     */
    private val adapter = DocumentListAdapter(documents, object : ItemActionListener<DocumentModel> {
        override fun onDownload(item: DocumentModel) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
        }

        override fun onEdit(item: DocumentModel) {
            rename(item)
        }

        override fun onDelete(item: DocumentModel) {
            // Only the Yes button acts; saved() shows its loading text as soon as its result is
            // passed in, before the delete request goes out.
            DialogHelper.showConfirmDialog(activity, "Confirm Delete", "Are you sure ?", "No", "Yes", { _, _ -> }, { _, _ ->
                DocumentUploadRepository.postDeleteDocument(item, saved("Deleting.."))
            })
        }
    })

    override fun getLayoutResId(): Int = R.layout.fragment_documents

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_documents_recycler_view)
        uploadButton = view.findViewById(R.id.fragment_documents_upload_button)
    }

    override fun setupViews() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        uploadButton.setOnClickListener {
            // Any MIME type is allowed; CATEGORY_OPENABLE limits the picker to content that
            // openInputStream can read, which upload() relies on.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), PICK_DOCUMENT)
        }
    }

    override fun setupListeners() {}

    override fun setupObservers() {
        loadDocuments()
    }

    private fun loadDocuments() {
        showLoading("Fetching..")
        DocumentUploadRepository.getDocument(object : ApiCallback<DocumentResponseModel> {
            override fun onSuccess(response: DocumentResponseModel) {
                dismissLoading()
                // Only a code of "200" updates the list; any other reply just clears the loading
                // state and keeps the old rows.
                if (response.code == "200") {
                    documents.clear()
                    // A null list counts as empty, so all the rows are cleared.
                    documents.addAll(response.list.orEmpty())
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        })
    }

    /** A save's answer: its message, then the list again. */
    private fun saved(loading: String): ApiCallback<ResponseModel<GeneralResponseModel>> {
        // Runs when the callback is built, that is while the request's arguments are evaluated, so
        // the loading text shows before the call is made.
        showLoading(loading)
        return object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                showError(response.message)
                if (response.isSuccess) loadDocuments()
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        }
    }

    private fun rename(item: DocumentModel) {
        val nameEditText = EditText(requireContext())
        nameEditText.setText(item.name)
        AlertDialog.Builder(requireContext()).setTitle("Document name").setView(nameEditText)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                if (isBlankText(nameEditText.text.toString())) {
                    showError("Enter a document name")
                } else {
                    save(item._id, item.url, item.type, nameEditText.text.toString().trim())
                }
            }.show()
    }

    /**
     * One request shape serves both renaming and a new upload; id is null for a new document.
     */
    private fun save(id: String?, url: String?, type: String?, name: String) {
        val request = DocumentUploadRequestModel()
        request._id = id
        request.businessId = businessIdOrEmpty
        request.url = url
        request.type = type
        request.name = name
        DocumentUploadRepository.postDocument(request, saved("Saving.."))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Cancelled picks, results without data and other request codes are ignored.
        if (requestCode == PICK_DOCUMENT && resultCode == Activity.RESULT_OK && uri != null) {
            upload(uri)
        }
    }

    /** Copies the picked file into the cache, sends it to the upload URL, then saves it as a document. */
    private fun upload(uri: Uri) {
        // Fallback name taken from the uri's last segment, or "document" when the uri has none.
        var name = uri.lastPathSegment?.substringAfterLast('/') ?: "document"
        // A provider's file takes its display name and type from the provider; a uri with no provider row keeps its own name.
        requireContext().contentResolver.query(uri, null, null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        }
        // Only the part after the last slash becomes the cache file name, and an empty, "." or
        // ".." name becomes "document"; for "a/../b.pdf" this gives "b.pdf". A cached file with
        // the same name is overwritten.
        val file = File(requireContext().cacheDir, name.substringAfterLast('/').takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "document")
        // The content is copied first because MultipartRequest takes a File, not the uri; a null
        // stream skips the copy.
        requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        showLoading("Uploading..")
        // The MIME type comes from the resolver, or an empty string when it gives none; the
        // business id goes in the query string.
        val request = MultipartRequest(1, ApiUrls.fileUploadUrl() + "?businessId=" + businessIdOrEmpty, file, requireContext().contentResolver.getType(uri) ?: "", HashMap(), { response ->
            dismissLoading()
            val reply = JSONObject(response)
            // The reply counts only with code "200" and a non-blank url. The saved type is the
            // name's extension, e.g. "report.pdf" gives "pdf" and "README" gives "file".
            if (reply.optString("code") == "200" && !isBlankText(reply.optString("url"))) {
                save(null, reply.optString("url"), name.substringAfterLast('.', "file"), name)
            } else {
                showError("Error uploading file..")
            }
        }, {
            dismissLoading()
            showError("Error uploading file..")
        }, { _, _ -> })
        // The cache file's path is passed along with the request.
        DaldaDex.appDependenciesProvider.provideWebClient().execute(request, file.absolutePath)
    }

    companion object {
        private const val PICK_DOCUMENT = 3456
    }
}
