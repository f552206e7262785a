/*
 * Reuses the food entry screen of SelfSignUpFoodAddFragment to collect named fridges or freezers,
 * chosen by the isFridge flag passed to create. Entries are restored from, and written back to,
 * the shared SignUpFlowActivity.signUpRequest. Every add, edit or removal rewrites its fridges or
 * freezers field, and so do going back and submitting. Submitting checks that names are non-blank
 * and unique, then asks the navigation callback for the "freezer" step after fridges or the "food"
 * step after freezers. create sets the flag and the listeners directly on the instance.
 */
package com.daldadex.component.fragment.kotlin.signup

import android.os.Bundle
import android.view.View
import adapters.FridgeFreezerAdapter
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.viewmodel.FridgeFreezerViewModel
import com.daldadex.repository.requestmodels.FridgeFreezerRequestModel
import listeners.DataChangedListener
import listeners.ItemActionListener
import listeners.NavigationCallback
import listeners.ProgressListener

class SelfSignFridgeAddFragment: SelfSignUpFoodAddFragment() {

    /**
     * Set in create; an instance built without it keeps false and acts as the freezer screen.
     */
    private var isFridge = false
    private var onChangeListener: DataChangedListener? = null

    /**
     * Backing list shared with adapter2 and changed in place by the add and edit paths.
     */
    private var items = mutableListOf<FridgeFreezerViewModel>()
    private var adapter2: FridgeFreezerAdapter? = null
    /**
     * Default names such as "Fridge 1" come from this counter. It starts after the restored
     * entries and advances only when an entry is actually added.
     */
    private var nextIndex = 1

    /**
     * Rebuilds the list from the names already saved for this kind, so returning to the step shows
     * earlier entries. It starts empty when there is no request or no saved fridges or freezers
     * model.
     */
    override fun setupRecyclerView() {
        val prevItems = mutableListOf<String>()

        foodItems = mutableListOf()
        items = mutableListOf()

        if (SignUpFlowActivity.signUpRequest != null) {
            if (isFridge &&
                SignUpFlowActivity.signUpRequest.fridges != null) {
                SignUpFlowActivity.signUpRequest.fridges?.names?.let { v -> prevItems.addAll(v) }
            } else if (!isFridge && SignUpFlowActivity.signUpRequest.freezers != null){
                SignUpFlowActivity.signUpRequest.freezers?.names?.let { v -> prevItems.addAll(v) }
            }

            for (s in prevItems) {
                items.add(FridgeFreezerViewModel().apply { name = s })
            }
        }

        // With 2 restored entries, the next default name is "Fridge 3" or "Freezer 3".
        nextIndex = items.size + 1

        adapter2 = FridgeFreezerAdapter(items, requireActivity(), object : ItemActionListener<FridgeFreezerViewModel> {
            // Edits and removals both rewrite the request model right away and tell the change
            // listener.
            override fun onItemChanged(item: FridgeFreezerViewModel) {
                saveToSignUpModel()
                onChangeListener?.onDataChanged()
            }

            override fun onItemRemoved(item: FridgeFreezerViewModel) {
                saveToSignUpModel()
                onChangeListener?.onDataChanged()
            }

            override fun onItemClicked(item: FridgeFreezerViewModel) {
                // nothing to do
            }
        }).also {
            // adapterObserver comes from the parent class and watches this adapter instead of a
            // food adapter.
            it.registerAdapterDataObserver(adapterObserver)
        }
        mRecyclerView.adapter = adapter2

        // updateEmptyState also reports the progress: the fridge step 0 when empty and 25 with
        // entries, the freezer step 25 and 50.
        updateEmptyState()
    }

    /**
     * Checks this list rather than foodItems. It swaps the empty and filled layouts and labels the
     * button "Skip" or "Next".
     */
    override fun updateEmptyState() {
        if (items.isNotEmpty()) {
            noFoodLayout.visibility = View.GONE
            foodPresentLayout.visibility = View.VISIBLE

            updateProgress(if (isFridge) 25 else 50)

            continueBtn.text = "Next"
        } else {
            noFoodLayout.visibility = View.VISIBLE
            foodPresentLayout.visibility = View.GONE

            updateProgress(if (isFridge) 0 else 25)

            continueBtn.text = "Skip"
        }
    }

    override fun addFoodItem() {
        // Caps the list at 10 entries, and nextIndex advances only after a successful add. It is
        // never lowered, so after removing "Fridge 2" from two entries the next add is still
        // "Fridge 3".
        if (items.size < 10) {
            val item = FridgeFreezerViewModel().apply {
                name = if (isFridge) { "Fridge $nextIndex" } else "Freezer $nextIndex"
            }
            items.add(item)

            adapter2?.notifyDataSetChanged()
            saveToSignUpModel()
            onChangeListener?.onDataChanged()
            nextIndex++
        } else {
            showError("Only 10 entries are allowed!")
        }
    }

    override fun navigateBack() {
        // Saves the names as they are, even blank or repeated ones, because validation runs only
        // on submit.
        val a = mutableListOf<String>()
        for (i in items) {
            a.add(i.name)
        }
        val fridgeFreezerRequestModel = FridgeFreezerRequestModel()
        fridgeFreezerRequestModel.quantity = a.size
        fridgeFreezerRequestModel.names = a

        if (isFridge) {
            SignUpFlowActivity.signUpRequest.fridges = fridgeFreezerRequestModel
        } else {
            SignUpFlowActivity.signUpRequest.freezers = fridgeFreezerRequestModel
        }

        super.navigateBack()
    }

    /**
     * Replaces the request's fridges or freezers field with a fresh model whose quantity equals
     * the number of names.
     */
    private fun saveToSignUpModel() {
        val a = mutableListOf<String>().apply {
            items.forEach {
                add(it.name)
            }
        }

        val fridgeFreezerRequestModel = FridgeFreezerRequestModel()
        fridgeFreezerRequestModel.quantity = a.size
        fridgeFreezerRequestModel.names = a

        if (isFridge) {
            SignUpFlowActivity.signUpRequest.fridges = fridgeFreezerRequestModel
        } else {
            SignUpFlowActivity.signUpRequest.freezers = fridgeFreezerRequestModel
        }
    }

    override fun submitFoodItems() {

        // requestFocus and goBack run before validation, so they happen even when the names are
        // rejected.
        continueBtn.requestFocus()
        goBack()

        if (!validateNames()) return

        val a = mutableListOf<String>().apply {
            items.forEach {
                add(it.name)
            }
        }

        val fridgeFreezerRequestModel = FridgeFreezerRequestModel()
        fridgeFreezerRequestModel.quantity = a.size
        fridgeFreezerRequestModel.names = a

        if (isFridge) {
            SignUpFlowActivity.signUpRequest.fridges = fridgeFreezerRequestModel
        } else {
            SignUpFlowActivity.signUpRequest.freezers = fridgeFreezerRequestModel
        }
        // Fridges lead to the freezer step and freezers to the food step.
        val destination = if (isFridge) {
            "freezer"
        } else {
            "food"
        }

        navigationListener?.onNavigate(destination)
    }

    /**
     * Compares names exactly and with case: "Fridge 1" and "fridge 1" pass, while a second "Fridge
     * 1" returns true as soon as it is reached.
     */
    fun hasDuplicateNames(items: List<FridgeFreezerViewModel>): Boolean {
        val seenNames = HashSet<String>()

        for (item in items) {
            val name = item.name
            if (!seenNames.add(name)) {
                return true // Duplicate found
            }
        }
        return false
    }

    /**
     * Blank names are checked before duplicates, and only the first problem found is shown.
     */
    private fun validateNames(): Boolean {
        for (item in items) {
            if (isBlankText(item.name)) {
                showError("Name cannot be blank")
                return false
            }
        }

        if (hasDuplicateNames(items)) {
            showError("Duplicate names not allowed")
            return false
        }
        return true
    }

    override fun getAddFoodHeaderText(): String {
        return if (isFridge) "Add your fridges here" else
            "Add your freezers here"
    }

    companion object {
        /**
         * Passes all state by setting fields on the instance. The attached Bundle is empty, so
         * isFridge and the listeners are not in the arguments.
         */
        fun create(isFridge: Boolean, navigationListener: NavigationCallback?, progressListener: ProgressListener?, onChangeListener: DataChangedListener?): SelfSignFridgeAddFragment {
            val fragment = SelfSignFridgeAddFragment()
            val bundle = Bundle()
            fragment.apply {
                this.isFridge = isFridge
                this.navigationListener = navigationListener
                this.progressListener = progressListener
                this.onChangeListener = onChangeListener
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
