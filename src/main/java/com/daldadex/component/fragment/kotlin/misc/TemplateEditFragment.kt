/*
 * Edits a checklist template made of sections, where each section is a ViewPager page with a tab,
 * and posts the finished template through CustomUiRepository. setupListeners either maps a stored
 * template from CustomDataHolder into a TemplateEditViewModel or builds an empty one and opens the
 * add-section dialog. sectionViewModels, the view model's section list and PageAdapter.sections
 * are the same list object, so adding or removing a section changes the data that saveTemplate
 * sends. The heading text is copied into the view model as it is typed. Saving validates first,
 * and only a successful response clears the back stack and runs resultCallback.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.support.CustomDataHolder
import app.ui.VoidCallback
import app.viewmapper.TemplateMapper
import api.callback.ApiCallback
import app.settings.DialogHelper
import com.google.android.material.tabs.TabLayout
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.EditCheckListViewModel
import com.daldadex.component.viewmodel.EditSectionViewModel
import com.daldadex.component.viewmodel.TemplateEditViewModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CustomUiRepository
import cache.AppCache
import listeners.ItemActionListener
import com.android.volley.VolleyError as ApiError

class TemplateEditFragment : KLBaseFragment() {
    companion object {
        /**
         * A null or blank templateId makes setupListeners start a new, empty template instead of
         * loading a stored one.
         */
        fun newInstance(templateId: String?): TemplateEditFragment {
            val bundle = Bundle()
            bundle.putString("templateId", templateId)
            val fragment = TemplateEditFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // UI Components
    private lateinit var templateHeading: EditText
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var addSectionBtn: Button
    private lateinit var saveTemplateBtn: TextView
    private lateinit var cancelTemplateBtn: TextView
    private var pagerAdapter: PageAdapter? = null

    // Data
    private var templateEditViewModel: TemplateEditViewModel? = null
    /**
     * Replaced in setupListeners by the view model's own list before the adapter is built, so all
     * later edits land in the model that gets saved.
     */
    private var sectionViewModels = mutableListOf<EditSectionViewModel>()

    // State
    var resultCallback: VoidCallback? = null
    /**
     * Section type picked in the add-section dialog. It is reset to true each time the dialog
     * opens and is read when the add button is pressed.
     */
    private var isSimpleType = true
    private val TAG = "TemplateEdit"

    override fun getLayoutResId(): Int = R.layout.fragment_template_edit

    override fun bindViews(view: View) {
        templateHeading = view.findViewById(R.id.template_heading)
        tabLayout = view.findViewById(R.id.fragment_custom_tabs)
        viewPager = view.findViewById(R.id.fragment_custom_pager)

        // Keeps up to three pages on each side of the current one alive, so nearby section pages
        // are not rebuilt while swiping.
        viewPager.offscreenPageLimit = 3
        // Tabs take their labels from the adapter's page titles; the adapter is attached later in
        // setupListeners.
        tabLayout.setupWithViewPager(viewPager)

        addSectionBtn = view.findViewById(R.id.add_new_section_btn)
        saveTemplateBtn = view.findViewById(R.id.save_template_btn)
        cancelTemplateBtn = view.findViewById(R.id.cancel_template_btn)
    }

    override fun setupListeners() {
        val templateId = arguments?.getString("templateId")

        // A blank id is handled the same way as a missing one.
        if (templateId != null && !templateId.isBlank()) {
            val template = CustomDataHolder.getInstance().getTemplateById(templateId)
            // If no template matches the id, the view model stays null; validateTemplate then
            // returns false, so saving does nothing.
            if (template != null) {
                templateEditViewModel = TemplateMapper().toViewModel(template)

                templateEditViewModel?.let {
                    templateHeading.setText(it.name)
                    // The fragment now works on the loaded model's own list rather than a copy.
                    sectionViewModels = it.sectionViewModels
                }
            }
        } else {
            // New Template
            templateEditViewModel = TemplateEditViewModel()
            templateEditViewModel!!.businessId = templateEditViewModel!!.businessId
            // The house chosen on Home; none chosen reads as back of house, as the menu editor takes it.
            templateEditViewModel!!.houseType = if (AppCache.house.isEmpty()) "boh" else AppCache.house
            templateEditViewModel!!.locationId = navigationHelper?.locationId
            // The new empty list is shared with sectionViewModels, so sections added through the
            // dialog become part of the model.
            templateEditViewModel!!.sectionViewModels = mutableListOf()
            sectionViewModels = templateEditViewModel!!.sectionViewModels
            templateHeading.setText("New K Check")
            // The dialog appears before the adapter exists, but the adapter is created later in
            // this same call, so it is ready before the user can tap add.
            showAddSectionDialog()
        }

        // Setup ViewPager
        pagerAdapter = PageAdapter(childFragmentManager, sectionViewModels)
        viewPager.adapter = pagerAdapter

        // Adjust width if tabs don't fill screen
        tabLayout.post(tabWidthChecker)

        // With zero or one section the tab strip is hidden.
        updateTabVisibility()
    }

    override fun setupViews() {
        addSectionBtn.setOnClickListener { v ->
            showAddSectionDialog()
        }

        saveTemplateBtn.setOnClickListener { v ->
            saveTemplate()
        }

        cancelTemplateBtn.setOnClickListener { v ->
            goBack()
            confirmCancel()
        }

        templateHeading.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                templateEditViewModel?.name = s.toString()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun setupObservers() {
    }

    private fun showAddSectionDialog() {
        // Reset even when there is no activity, so the default type is always simple.
        isSimpleType = true
        if (activity == null) {
            return
        }

        val builder = AlertDialog.Builder(requireContext())
        val dialogView =
            requireActivity().layoutInflater.inflate(R.layout.dialog_add_section, null)
        builder.setView(dialogView)

        // Views
        val sectionNameInput = dialogView.findViewById<EditText>(R.id.dialog_section_name)
        val simpleCheckIcon = dialogView.findViewById<ImageView>(R.id.dialog_checklist_image)
        val customIcon = dialogView.findViewById<ImageView>(R.id.dialog_custom_image)
        val simpleCheckText = dialogView.findViewById<TextView>(R.id.dialog_checklist_text)
        val customText = dialogView.findViewById<TextView>(R.id.dialog_custom_text)
        val addBtn = dialogView.findViewById<TextView>(R.id.dialog_add_btn)
        val cancelBtn = dialogView.findViewById<TextView>(R.id.dialog_cancel_btn)

        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            // The transparent window lets the dialog layout's own background shape show.
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.show()

        // The icon and the label of each type both select it; the chosen label gets the rounded
        // background and resource 0 clears the other.
        simpleCheckIcon.setOnClickListener { v ->
            simpleCheckText.setBackgroundResource(R.drawable.rounded_corner_white_background)
            customText.setBackgroundResource(0)
            isSimpleType = true
        }

        customIcon.setOnClickListener { v ->
            customText.setBackgroundResource(R.drawable.rounded_corner_white_background)
            simpleCheckText.setBackgroundResource(0)
            isSimpleType = false
        }

        simpleCheckText.setOnClickListener { v ->
            simpleCheckText.setBackgroundResource(R.drawable.rounded_corner_white_background)
            customText.setBackgroundResource(0)
            isSimpleType = true
        }

        customText.setOnClickListener { v ->
            customText.setBackgroundResource(R.drawable.rounded_corner_white_background)
            simpleCheckText.setBackgroundResource(0)
            isSimpleType = false
        }

        addBtn.setOnClickListener { v ->
            if (sectionNameInput.text.toString().trim { it <= ' ' } == "") {
                showError("Please enter valid section name")
            } else {
                addSection(sectionNameInput.text.toString().trim { it <= ' ' }, isSimpleType)
                dialog.dismiss()
                // The index equals the new count, one past the last page. For example, with 3
                // sections the index is 3 while the last page is 2; ViewPager clamps it to count
                // minus one, so the new section is shown.
                viewPager.currentItem = sectionViewModels.size
            }
        }

        cancelBtn.setOnClickListener { v -> dialog.dismiss() }

        // Runs however the dialog closes: after add, after cancel or after a tap outside it.
        dialog.setOnDismissListener { dialog1 ->
            addSectionBtn.requestFocus()
            goBack()
        }
    }

    /**
     * Each new section gets exactly one checklist with the section's name, the type "simple" or
     * "custom", and empty item lists. Its empty commonViewModels fail validateTemplate until items
     * are added.
     */
    private fun addSection(sectionName: String, isSimple: Boolean) {
        val sectionViewModel = EditSectionViewModel()
        sectionViewModel.tabName = sectionName

        val editCheckListViewModel = EditCheckListViewModel()
        editCheckListViewModel.commonViewModels = mutableListOf()
        editCheckListViewModel.name = sectionName
        editCheckListViewModel.type = if (isSimple) "simple" else "custom"
        if (isSimple) {
            editCheckListViewModel.setEditSimpleDataViewModels(mutableListOf())
        } else {
            editCheckListViewModel.setEditCustomDataViewModels(mutableListOf())
        }

        sectionViewModel.editCheckListViewModels = mutableListOf(editCheckListViewModel)

        sectionViewModels.add(sectionViewModel)
        // Refreshes the page count and the tab labels for the section just appended.
        pagerAdapter?.notifyDataSetChanged()
        updateTabVisibility()
    }

    /**
     * The first callback clears the back stack without saving; the second calls saveTemplate,
     * which leaves the screen only if the save succeeds.
     */
    private fun confirmCancel() {
        DialogHelper.showConfirmDialog(
            context,
            "Confirm cancel",
            "Save changes before exit ?",
            "No",
            "Yes",
            { dialog, which -> clearBackStack() },
            { dialog, which -> saveTemplate() })
    }

    /**
     * The request is built from the view model only after validation. A null model fails
     * validation, so the non-null assertion below is reached only when a model exists.
     */
    private fun saveTemplate() {
        if (!validateTemplate()) return

        showLoading("Saving..")
        val requestModel = templateEditViewModel!!.requestModel

        CustomUiRepository.postCustomTemplatesEditing(
            requestModel,
            object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(res: ResponseModel<GeneralResponseModel>) {
                    // The server's message is shown whether or not the save succeeded.
                    showError(res.message)
                    dismissLoading()
                    if (res.isSuccess) {
                        clearBackStack()
                        if (resultCallback != null) {
                            resultCallback!!.execute()
                        }
                    }
                }

                override fun onError(error: ApiError?, message: String) {
                    showError(message)
                    dismissLoading()
                }
            })
    }

    /**
     * Tabs are shown only when there are at least two sections to switch between.
     */
    fun updateTabVisibility() {
        val count = pagerAdapter?.count ?: 0
        tabLayout.visibility = if (count > 1) View.VISIBLE else View.GONE
    }

    /**
     * Checks run in order: the template name, then each section's name, then every checklist in
     * that section. The first failure moves the pager to the section at fault and stops. For
     * example, if the second section has an empty checklist, page 1 is selected and "Section
     * cannot be empty" is shown.
     */
    private fun validateTemplate(): Boolean {
        val vm = templateEditViewModel ?: return false
        if (isBlankText(vm.name)) {
            showError("Please enter a valid check name")
            templateHeading.error = "Required"
            return false
        }
        for (section in vm.sectionViewModels) {
            if (isBlankText(section.tabName)) {
                viewPager.currentItem = vm.sectionViewModels.indexOf(section)
                showError("Please enter a valid section name")
                return false
            }
            for (list in section.editCheckListViewModels) {
                if (list.commonViewModels == null || list.commonViewModels.isEmpty()) {
                    viewPager.currentItem = vm.sectionViewModels.indexOf(section)
                    showError("Section cannot be empty")
                    return false
                }
            }
        }
        return true
    }

    /**
     * Compares the measured tab strip with the screen width minus 20 px. On a 1080 px screen a
     * strip 900 px wide is under 1060, so the tabs are fixed and stretched to the full width; a
     * strip 1100 px wide stays scrollable.
     */
    private val tabWidthChecker = Runnable {
        if (tabLayout.width < requireActivity().resources.displayMetrics.widthPixels - 20) {
            tabLayout.tabMode = TabLayout.MODE_FIXED
            val layoutParams = tabLayout.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            tabLayout.layoutParams = layoutParams
            Log.d(TAG, "run: tab fixed")
        } else {
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            Log.d(TAG, "run: tab scrollable")
        }
    }

    /**
     * Holds the shared section list by reference, so count and titles follow changes to that list
     * right away.
     */
    private inner class PageAdapter(
        fm: FragmentManager,
        val sections: MutableList<EditSectionViewModel>
    ) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = sections.size
        override fun getPageTitle(position: Int): CharSequence? = sections[position].tabName

        /**
         * Each page fragment receives its section object and a listener that reports changes and
         * removals back to this fragment.
         */
        override fun getItem(position: Int): Fragment {
            return TemplateEditChildFragment.newInstance(
                sections[position],
                SectionListener(this@TemplateEditFragment, this)
            )
        }

        inner class SectionListener(
            private val fragment: TemplateEditFragment,
            private val adapter: PageAdapter
        ) : ItemActionListener<EditSectionViewModel> {

            override fun onItemRemoved(item: EditSectionViewModel) {
                fragment.showError(item.tabName)
                // The page index to show after the removal. Removing the last of 4 sections (index
                // 3) gives 2. Removing index 1 keeps 1, which then shows the next section.
                // Removing the only section keeps 0.
                var newIndex = adapter.sections.indexOf(item)
                if (newIndex == adapter.sections.size - 1 && newIndex != 0) newIndex--

                adapter.sections.remove(item)

                val newSections = adapter.sections
                // With FragmentStatePagerAdapter's default getItemPosition, notifyDataSetChanged
                // leaves existing page fragments at their positions. A new adapter over the same
                // list makes every page be built again for the remaining sections.
                fragment.pagerAdapter =
                    PageAdapter(fragment.childFragmentManager, newSections) // Re-instantiate
                fragment.viewPager.adapter = fragment.pagerAdapter
                fragment.viewPager.currentItem = newIndex

                fragment.updateTabVisibility()
            }

            override fun onItemChanged(item: EditSectionViewModel) {
                // Used when a section is edited, for example a renamed tab, so titles and count
                // are read again.
                fragment.pagerAdapter?.notifyDataSetChanged()
            }

            override fun onItemClicked(item: EditSectionViewModel) {}
        }
    }
}
