/*
 * Lists a location's editable check templates and lets the user open the editor for a new or
 * existing template, delete one, or switch into a reset mode that sends the selected templates'
 * fixed ids to be restored to defaults. The base fragment's hooks bind the views, wire the
 * buttons, configure the RecyclerView, then build the adapter and start the first load. The
 * templates list is shared by reference with the adapter, so later loads clear and refill it in
 * place. selectedFixedIds is fed by adapter selection callbacks and select-all, and is cleared
 * whenever the mode changes. A successful edit, delete or reset ends in loadTemplates.
 */
package com.daldadex.component.fragment.kotlin

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import adapters.DividerItemDecoration
import adapters.TemplateListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import com.daldadex.R
import app.settings.ActivityTracker
import app.settings.DialogHelper
import app.settings.PreferenceStore
import app.support.CustomDataHolder
import app.ui.VoidCallback
import com.daldadex.component.customview.MontserratBoldTextView
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.fragment.kotlin.misc.TemplateEditFragment
import com.daldadex.component.viewmodel.TemplateViewModel
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CustomUiRepository
import listeners.CtatListener
import com.android.volley.VolleyError as ApiError

class KLTemplateListFragment : KLBaseFragment() {

    private lateinit var heading: MontserratBoldTextView

    private lateinit var selectAllButton: TextView
    private lateinit var resetDefaultButton: Button
    private lateinit var addCheckButton: Button

    private lateinit var resetCancelButton: Button
    private lateinit var resetProcessButton: Button

    private lateinit var resetModeLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView

    private var adapter: TemplateListAdapter? = null
    /**
     * The adapter holds this same list object, so after setupObservers it must only be mutated,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private var templates = mutableListOf<TemplateViewModel>()
    /**
     * A template without a fixedId contributes an empty string; as a plain list it keeps
     * duplicates, and remove drops only the first match.
     */
    private val selectedFixedIds = mutableListOf<String>()

    override fun getLayoutResId(): Int = R.layout.fragment_template_list

    override fun bindViews(view: View) {
        heading = view.findViewById(R.id.heading)
        selectAllButton = view.findViewById(R.id.btn_select_all)
        resetDefaultButton = view.findViewById(R.id.btn_reset_check)
        addCheckButton = view.findViewById(R.id.btn_add_new_check)
        resetCancelButton = view.findViewById(R.id.btn_reset_cancel)
        resetProcessButton = view.findViewById(R.id.btn_reset)
        resetModeLayout = view.findViewById(R.id.reset_mode_layout)
        recyclerView = view.findViewById(R.id.fragment_template_list_recycler_view)
    }

    override fun setupViews() {
        addCheckButton.setOnClickListener {
            openTemplateEditor(null)
        }

        resetDefaultButton.setOnClickListener {
            enterResetMode()
        }

        resetCancelButton.setOnClickListener {
            enterEditMode()
        }

        resetProcessButton.setOnClickListener {
            // Keeps the confirm dialog and the reset request from running with nothing selected.
            if (selectedFixedIds.isEmpty()) {
                ActivityTracker(requireContext()).showMessage("Please select checks to reset")
            } else {
                confirmReset()
            }
        }

        selectAllButton.setOnClickListener {
            selectAllResetable()
        }
    }

    override fun setupListeners() {
        val layoutmanger = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutmanger
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), false))
    }

    override fun setupObservers() {
        templates = mutableListOf()
        // Row actions are routed back here: edit opens the editor with the row id, delete asks for
        // confirmation, and selection toggles update selectedFixedIds.
        adapter = TemplateListAdapter(templates, object : CtatListener<TemplateViewModel> {
            override fun onEditRequested(item: TemplateViewModel) {
                openTemplateEditor(item.id)
            }

            override fun onDeleteRequested(item: TemplateViewModel) {
                confirmDeleteTemplate(item)
            }

            override fun onSelectionChanged(item: TemplateViewModel, isSelected: Boolean) {
                if (isSelected) {
                    selectedFixedIds.add(item.fixedId ?: "")
                } else {
                    selectedFixedIds.remove(item.fixedId ?: "")
                }
            }

        })

        recyclerView.adapter = adapter

        // The first load runs after the adapter is attached, so the notifyDataSetChanged in
        // applyTemplateResponse reaches it.
        loadTemplates()
    }

    /**
     * Requests the templates for the stored location id; on success applyTemplateResponse
     * dismisses the spinner, and on error the message is shown and the spinner dismissed here.
     */
    private fun loadTemplates() {
        showLoading("Refreshing..")
        CustomUiRepository.getCustomTemplatesEditing(
            PreferenceStore.fromContext(requireActivity()).locationId,
            object : ApiCallback<CustomTemplateResponse> {
                override fun onSuccess(response: CustomTemplateResponse) {
                    applyTemplateResponse(response)
                }

                override fun onError(error: ApiError?, message: String) {
                    showError(message)
                    dismissLoading()
                }

            })
    }

    /**
     * A null id opens the editor for a new template; when the editor invokes resultCallback, the
     * list is reloaded.
     */
    private fun openTemplateEditor(templateId: String?) {
        val editFragment = TemplateEditFragment.newInstance(templateId)
        editFragment.resultCallback = (object : VoidCallback {
            override fun execute() {
                loadTemplates()
            }
        })
        navigateToFragment(editFragment, "templateEdit")
    }

    private fun confirmDeleteTemplate(model: TemplateViewModel) {
        DialogHelper.showConfirmDialog(
            requireContext(),
            "Delete Check",
            String.format(
                "Are you sure, you want to Delete this Fixed Check - %s?",
                model.name
            ),
            "NO",
            "YES",
            { _, _ -> },
            { _, _ ->
                deleteTemplate(model)
            }
        )
    }

    /**
     * A null id is sent as an empty string. A response with isSuccess shows its message through
     * showHomeError and reloads; otherwise the message goes to showError and the list is left as
     * is.
     */
    fun deleteTemplate(template: TemplateViewModel) {
        showLoading("Deleting...")
        CustomUiRepository.deleteTemplate(template.id ?: "", object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                if (response.isSuccess) {
                    showHomeError(response.message)
                    loadTemplates()
                } else {
                    showError(response.message)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }

        })
    }

    /**
     * Only the id list is cleared here; the rows' isSelected flags are reset by enterEditMode,
     * which is the way out of reset mode.
     */
    private fun enterResetMode() {
        heading.text = "Reset Check"
        resetModeLayout.visibility = View.VISIBLE
        selectedFixedIds.clear()
        selectAllButton.visibility = View.VISIBLE
        recyclerView.scrollToPosition(0)
        adapter?.isSelectionMode = true
        adapter?.notifyDataSetChanged()
    }

    private fun enterEditMode() {
        heading.text = "Edit Check"
        resetModeLayout.visibility = View.GONE
        recyclerView.scrollToPosition(0)
        selectedFixedIds.clear()
        adapter?.isSelectionMode = false
        selectAllButton.visibility = View.GONE
        // Clears the row flags so rows do not come back checked the next time reset mode opens.
        for (temp in templates) {
            temp.isSelected = false
        }
        adapter?.notifyDataSetChanged()
    }

    private fun confirmReset() {
        // The body reports the current selection size, e.g. three selected ids give "reset 3
        // check(s) to default".
        DialogHelper.showConfirmDialog(
            requireContext(),
            "Are you sure you want to restore selected checklist to the default settings?",
            "Proceeding will reset ${selectedFixedIds.size} check(s) to default",
            "Cancel",
            "Proceed",
            { _, _ -> },
            { _, _ ->
                resetTemplates()
            }
        )
    }

    private fun resetTemplates() {
        showLoading("Resetting Checks...")
        CustomUiRepository.resetTemplates(selectedFixedIds, PreferenceStore.fromContext(requireActivity()).locationId, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                if (response.isSuccess) {
                    // On success the reload is requested first, then enterEditMode clears the
                    // selection and flags on the current rows; the reloaded response later
                    // replaces those rows with fresh models.
                    showHomeError(response.message ?: "Checks reset successful")
                    loadTemplates()
                    enterEditMode()
                } else {
                    showHomeError(response.message ?: "Failed to reset checks")
                }
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }

        })
    }

    /**
     * Rebuilding the ids from scratch keeps repeated taps from adding duplicates. For example,
     * five templates of which two are resetable leave exactly two ids.
     */
    private fun selectAllResetable() {
        selectedFixedIds.clear()
        for (temp in templates) {
            if (temp.isResetable) {
                temp.isSelected = true
                selectedFixedIds.add(temp.fixedId ?: "")
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * A failed response leaves the current list and the cache unchanged and shows no message.
     */
    private fun applyTemplateResponse(response: CustomTemplateResponse) {
        dismissLoading()
        if (response.isSuccess) {
            templates.clear()
            // Keep the cached template list in sync with the fresh response
            CustomDataHolder.getInstance().customTemplate?.templateResponseModelList = response.templateResponseModelList
            for (responseItem in response.templateResponseModelList) {
                // Such items are never shown or selectable. For example, four items with one
                // flagged give three rows.
                if (responseItem.isFromKCheck) {
                    continue
                }
                val temp = TemplateViewModel()
                temp.name = responseItem.name
                temp.id = responseItem.id
                // A null canResetDefault counts as not resetable, so select-all skips that row.
                temp.isResetable = responseItem.canResetDefault ?: false
                temp.fixedId = responseItem.fixedId
                templates.add(temp)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    companion object {
        fun create(): KLTemplateListFragment {
            return KLTemplateListFragment()
        }
    }
}
