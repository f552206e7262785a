/*
 * Lets the user build a list of up to ten food entries during self sign-up and keeps that list
 * assigned to SignUpFlowActivity.signUpRequest.foodItems whenever it changes. The same foodItems
 * list is handed to FoodSignUpAdapter, so items added here and items edited or removed in the
 * adapter are one shared collection. A RecyclerView data observer toggles between the empty and
 * non-empty layouts after full data-set notifications. Leaving the screen goes out through
 * navigationListener using the string keys "back" and "summary". setupListeners builds the
 * RecyclerView, so bindViews must already have run.
 */
package com.daldadex.component.fragment.kotlin.signup

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.activity.SignUpFlowActivity
import adapters.DividerItemDecoration
import adapters.FoodSignUpAdapter
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.FoodAddSelfSignUpViewModel
import listeners.DataChangedListener
import listeners.ItemActionListener
import listeners.NavigationCallback
import listeners.ProgressListener

open class SelfSignUpFoodAddFragment : KLBaseFragment() {
    lateinit var mRecyclerView: RecyclerView
    lateinit var noFoodLayout: RelativeLayout
    lateinit var foodPresentLayout: RelativeLayout
    private lateinit var addNewBtn1: Button
    private lateinit var addNewBtn2: Button
    lateinit var continueBtn: Button
    private lateinit var backBtn: Button
    private lateinit var addTextMessage: TextView
    private lateinit var addTextMessage2: TextView
    /**
     * Next number tried for a default name such as "Food item 3"; it only grows, so numbers freed
     * by removed items are not reused.
     */
    private var itemCounter = 1

    var navigationListener: NavigationCallback? = null
    private var dataChangedListener: DataChangedListener? = null
    var progressListener: ProgressListener? = null

    private var adapter: FoodSignUpAdapter? = null
    /**
     * This exact list instance is given to the adapter and assigned to the shared request, so it
     * is mutated in place and never replaced.
     */
    var foodItems: MutableList<FoodAddSelfSignUpViewModel> = mutableListOf()

    override fun getLayoutResId(): Int = R.layout.fragment_self_sign_up_food_add

    override fun bindViews(view: View) {
        mRecyclerView = view.findViewById(R.id.recycler)
        noFoodLayout = view.findViewById(R.id.no_food_layout)
        foodPresentLayout = view.findViewById(R.id.food_present_layout)
        addNewBtn1 = view.findViewById(R.id.btn_add_new_no_item)
        addNewBtn2 = view.findViewById(R.id.btn_add_new)
        addTextMessage = view.findViewById(R.id.add_food_item_text_view)
        addTextMessage2 = view.findViewById(R.id.add_food_item_text_view_2)
        continueBtn = view.findViewById(R.id.continue_btn)
        backBtn = view.findViewById(R.id.back_btn)
    }

    override fun setupListeners() {
        // The adapter is created and attached inside setupRecyclerView, so it is null until this
        // method runs and the null-safe adapter calls elsewhere do nothing before then.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.setLayoutManager(layoutManager)
        setupRecyclerView()
    }

    override fun setupObservers() {
        // Both the empty-state and list-state headers show the same text, which subclasses can
        // change by overriding getAddFoodHeaderText.
        addTextMessage.text = getAddFoodHeaderText()
        addTextMessage2.text = getAddFoodHeaderText()
    }

    override fun setupViews() {
        addNewBtn1.setOnClickListener { addFoodItem() }
        addNewBtn2.setOnClickListener { addFoodItem() }
        backBtn.setOnClickListener { navigateBack() }
        continueBtn.setOnClickListener { submitFoodItems() }
    }

    open fun addFoodItem() {
        // The limit counts all entries, including blank ones, so an eleventh tap shows the error
        // and adds nothing.
        if (foodItems.size >= 10) {
            showError("Only 10 entries are allowed!")
            return
        }
        // Skips numbers whose default name is already taken. With "Food item 1" and "Food item 2"
        // present and the counter at 1, the loop stops at 3, the new item is named "Food item 3"
        // and the counter ends at 4.
        while (foodItems.any { it.name == "Food item $itemCounter" }) {
            itemCounter++
        }
        val newItem = FoodAddSelfSignUpViewModel().apply {
            name = "Food item $itemCounter"
        }
        itemCounter++
        foodItems.add(newItem)
        // A full data-set notification is what triggers adapterObserver.onChanged, which switches
        // the layout from the empty state to the list.
        adapter?.notifyDataSetChanged()
        // Update shared model
        SignUpFlowActivity.signUpRequest.foodItems = foodItems
        dataChangedListener?.onDataChanged()
    }

    open fun navigateBack() {
        navigationListener?.onNavigate("back")
    }

    open fun submitFoodItems() {
        continueBtn.requestFocus()
        goBack()
        // Blank names are checked before duplicates, so only the first problem found is reported.
        if (!validateFoodItems()) {
            return
        }
        SignUpFlowActivity.signUpRequest.foodItems = foodItems
        Log.d("FinalModel", "onContinueClicked: ${SignUpFlowActivity.signUpRequest}")
        navigationListener?.onNavigate("summary")
    }

    open fun setupRecyclerView() {
        val itemDecorator = DividerItemDecoration(requireContext(), true)
        mRecyclerView.addItemDecoration(itemDecorator)
        mRecyclerView.setNestedScrollingEnabled(false)

        // Load any existing items
        val request = SignUpFlowActivity.signUpRequest
        // When the shared request already holds items, for example on returning to this step, they
        // are appended to the local list. Otherwise the request is pointed at the local list so
        // later edits land in it.
        if (request != null && request.foodItems != null) {
            SignUpFlowActivity.signUpRequest.foodItems?.let { items ->
                foodItems.addAll(items)
            }
        } else {
            SignUpFlowActivity.signUpRequest.foodItems = foodItems
        }

        // Edits and removals inside the adapter reassign the shared list and notify
        // dataChangedListener, so outside listeners hear about every change, not only additions.
        adapter = FoodSignUpAdapter(foodItems, activity, object : ItemActionListener<FoodAddSelfSignUpViewModel> {
            override fun onItemChanged(item: FoodAddSelfSignUpViewModel) {
                SignUpFlowActivity.signUpRequest.foodItems = foodItems
                dataChangedListener?.onDataChanged()
            }

            override fun onItemRemoved(item: FoodAddSelfSignUpViewModel) {
                SignUpFlowActivity.signUpRequest.foodItems = foodItems
                dataChangedListener?.onDataChanged()
            }

            override fun onItemClicked(item: FoodAddSelfSignUpViewModel) {
            }
        })
        updateProgress(100)
        // The observer overrides only onChanged, so empty-state switching reacts to
        // notifyDataSetChanged but not to item-range notifications.
        adapter?.registerAdapterDataObserver(adapterObserver)
        // Sets the starting visibility and button label, since the observer only reacts to later
        // changes.
        updateEmptyState()
        mRecyclerView.setAdapter(adapter)
    }

    fun updateProgress(progress: Int) {
        progressListener?.onProgressChanged(progress)
    }

    open fun updateEmptyState() {
        // With no items the continue button reads "Skip", because an empty list passes validation
        // and still goes to the summary.
        if (foodItems.isEmpty()) {
            noFoodLayout.visibility = View.VISIBLE
            foodPresentLayout.visibility = View.GONE
            updateProgress(100)
            continueBtn.text = "Skip"
        } else {
            noFoodLayout.visibility = View.GONE
            foodPresentLayout.visibility = View.VISIBLE
            updateProgress(100)
            continueBtn.text = "Next"
        }
    }

    fun validateFoodItems(): Boolean {
        for (item in foodItems) {
            if (isBlankText(item.name)) {
                showError("Name cannot be blank")
                return false
            }
        }
        if (containsDuplicateNames(foodItems)) {
            showError("Duplicate names not allowed")
            return false
        }
        return true
    }

    open fun getAddFoodHeaderText(): String = "Add your food items here"

    companion object {
        /**
         * HashSet.add returns false for a name it already holds. For the names A, B, A, the third
         * add fails and the method returns true. An empty list returns false. The comparison is
         * exact, so "Rice" and "rice" count as different names.
         */
        fun containsDuplicateNames(items: List<FoodAddSelfSignUpViewModel>): Boolean {
            val names = HashSet<String>()
            for (item in items) {
                if (!names.add(item.name)) {
                    return true
                }
            }
            return false
        }

        fun create(
            navigationListener: NavigationCallback?,
            progressListener: ProgressListener?,
            dataChangedListener: DataChangedListener?
        ): SelfSignUpFoodAddFragment {
            // The listeners are stored as fields on this instance, and the Bundle stays empty.
            return SelfSignUpFoodAddFragment().apply {
                val args = Bundle()
                this.navigationListener = navigationListener
                this.progressListener = progressListener
                this.dataChangedListener = dataChangedListener
                arguments = args
            }
        }
    }

    protected val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyState()
        }
    }
}
