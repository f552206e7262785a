/*
 * Lists the business's dishes in a RecyclerView, filters them by allergen through a slide-up
 * bottom menu, and downloads an allergen chart through the system DownloadManager. The base
 * fragment's hooks do the setup: bindViews looks up the views, setupListeners configures the list,
 * maps cached allergens to view models and loads cached dishes, setupObservers builds the filter
 * grid adapter, and setupViews attaches click handlers and registers a download-complete receiver.
 * Dish data comes from CustomDataHolder's custom template, and refreshDishes replaces it from the
 * API. An adapter observer keeps the empty-state layout in step with the list, and a companion
 * field exposes the latest constructed fragment.
 */
package com.daldadex.component.fragment.kotlin.allergen

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.CheckableAllergenAdapter
import adapters.DishListAdapter
import adapters.DividerItemDecoration
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError
import app.ctat.BackPressListener
import listeners.CtatListener
import app.viewmapper.AllergenMapper
import app.session.SessionStore
import app.settings.PreferenceStore
import app.support.CustomDataHolder
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.component.customview.WorkSansRegularTextView
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.customui.apiresponsemodels.AllergenResponseModel
import com.daldadex.customui.apiresponsemodels.DishesResponseModel
import com.daldadex.model.AllergenViewModel
import com.daldadex.repository.models.AllergenState
import com.daldadex.repository.models.DishesResponse
import com.daldadex.repository.responsemodels.DownloadAllergenChartResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.UserAPIRepository

/**
 * Implements BackPressListener so that a back press first closes the open filter menu, and reports
 * that it consumed the press.
 */
class KLAllergenFragment : KLBaseFragment(), BackPressListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var addNewDishButton: Button
    private lateinit var fab: CardView
    private lateinit var blackOverlay: LinearLayout
    private lateinit var bottomMenu: LinearLayout
    private lateinit var selectAllTextView: WorkSansRegularTextView
    private lateinit var resetTextView: WorkSansRegularTextView
    private lateinit var applyFiltersButton: Button
    private lateinit var gridViewFilter: GridView

    private lateinit var noTemplateLayout: RelativeLayout
    private lateinit var downloadAllergenChart: ImageView

    /**
     * Set in startDownload. The receiver checks it for null before reacting to a completed
     * download.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Id returned by the last enqueue, or 0 before any download. The receiver compares broadcasts
     * against it, so only the most recent chart download opens the downloads screen.
     */
    private var downloadId: Long = 0
    private var downloadReceiver: BroadcastReceiver? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_allergen
    }

    /**
     * Refilled from the holder's allergens in setupListeners, then mapped into allergenViewModels.
     */
    private var allergenResponses: MutableList<AllergenResponseModel> = mutableListOf()
    /**
     * The same list object is passed to every DishListAdapter. loadDishes clears and refills it in
     * place, and updateViewState reads its size to choose between the list and the empty state.
     */
    private var dishes: MutableList<DishesResponseModel> = mutableListOf()

    /**
     * The grid adapter and the filter handlers both edit the state of these view models in place.
     * setupListeners replaces the whole list, so a filter adapter built before that assignment
     * keeps the old list.
     */
    private var allergenViewModels: MutableList<AllergenViewModel> = mutableListOf()
    private var filterAdapter: CheckableAllergenAdapter? = null
    private var dishesAdapter: DishListAdapter? = null

    /**
     * Publishes the fragment as soon as it is constructed, so getInstance can return it before its
     * views exist.
     */
    init {
        instance = this
    }

    /**
     * RecyclerView throws IllegalStateException when an observer that was never registered is
     * removed, for example when the adapter was created after onStart. unregisterReceiver throws
     * when the receiver is not registered, which is why that call is guarded too.
     */
    override fun onStop() {
        super.onStop()
        try {
            dishesAdapter?.unregisterAdapterDataObserver(adapterDataObserver)
        } catch (e: java.lang.IllegalStateException) {
            e.printStackTrace()
        }
        if (downloadReceiver != null) {
            try {
                requireActivity().unregisterReceiver(downloadReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches dishes for the session's business and the stored location. Only a response with code
     * 200 and non-null data updates the cache and reloads the list.
     */
    public fun refreshDishes() {
        showLoading("Refreshing..")
        val userData = SessionStore.requireInstance().getUserData()
        if (userData != null && !userData.businessId.isBlank()) {
            val businessId = userData.businessId

            UserAPIRepository.getDishes(
                businessId,
                PreferenceStore.fromContext(requireActivity()).locationId,
                object : ApiCallback<DishesResponse> {
                    public override fun onSuccess(result: DishesResponse) {
                        dismissLoading()
                        // The code is compared to "200" case-insensitively. Any other code only
                        // dismisses the loading indicator.
                        if (result.code.equals("200", true)) {
                            if (result.data != null) {
                                val dishesResponseModels: MutableList<DishesResponseModel>? = result.data

                                // The cache write is skipped when there is no custom template, but
                                // the list is still shown because loadDishes receives it directly.
                                CustomDataHolder.getInstance().customTemplate?.dishesResponseModels =
                                    dishesResponseModels
                                loadDishes(dishesResponseModels)
                                Log.d("ALLERGENS", "dishes found - $dishesResponseModels")
                            } else {
                                Log.d("ALLERGENS", "dishes error")
                            }
                        }
                    }

                    public override fun onError(errorCode: ApiError?, message: String) {
                        Log.d("Error", "" + message)
                        dismissLoading()
                    }
                })
        }
    }

    /**
     * Asks the API for the chart's URL. On success it hands the URL to startDownload, and the
     * loading indicator is dismissed on every path.
     */
    public fun fetchAllergenChart() {
        showLoading("Fetching..")
        UserAPIRepository.getAllergenChart(
            SessionStore.requireInstance().getUserData()?.businessId ?: "",
            navigationHelper!!.locationId,
            object : ApiCallback<ResponseModel<DownloadAllergenChartResponseModel>> {
                override fun onSuccess(result: ResponseModel<DownloadAllergenChartResponseModel>) {
                    if (result.isSuccess) {
                        // showError is also used for this progress message.
                        showError("Downloading..")
                        startDownload(result.data.url!!)
                    } else {
                        showError(result.message)
                    }
                    dismissLoading()
                }

                override fun onError(errorCode: ApiError?, message: String) {
                    dismissLoading()
                    showError(message)
                }
            })
    }


    /**
     * This can run after onStop has already removed the observer. The second removal throws
     * IllegalStateException, which is caught.
     */
    override fun onDestroyView() {
        try {
            dishesAdapter?.unregisterAdapterDataObserver(adapterDataObserver)
        } catch (e: java.lang.IllegalStateException) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }

    /**
     * Reacts only to onChanged, which notifyDataSetChanged triggers. Item-range notifications do
     * not refresh the empty state.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateViewState()
        }
    }

    /**
     * Returns a new mutable list built from the holder's allergens, so later changes to
     * allergenResponses do not alter the holder's collection.
     */
    private fun getAllergens(): MutableList<AllergenResponseModel> {
        val allergenResponseModels: MutableList<AllergenResponseModel> =
            CustomDataHolder.getInstance().allergens.toMutableList()
        return allergenResponseModels
    }

    /**
     * Returns an empty list when there is no template or it has no dishes.
     */
    private fun getCachedDishes(): MutableList<DishesResponseModel> {
        val dishes: MutableList<DishesResponseModel> = mutableListOf()

        CustomDataHolder.getInstance().customTemplate?.dishesResponseModels?.let {
            dishes.addAll(
                it
            )
        }

        return dishes
    }

    /**
     * Builds a new adapter on every call, all sharing this.dishes. A newly built adapter has no
     * data observer until the next onStart registers one.
     */
    private fun setupAdapter() {
        dishesAdapter = DishListAdapter(
            activity,
            dishes,
            isEmployee(),
            object : CtatListener<DishesResponseModel> {
                override fun onLongClick(item: DishesResponseModel) {
                }

                // Opens the edit screen with the dish id and the employee flag.
                override fun onClick(dishesModel: DishesResponseModel) {
                    navigateToFragment(
                        KLAllergenEditDish.newInstance(
                            dishesModel.id,
                            isEmployee()
                        ), "Edit Dish"
                    )
                }
            })
        recyclerView.adapter = dishesAdapter
    }


    /**
     * The user type is compared to "employee" case-insensitively.
     */
    private fun isEmployee(): Boolean {
        return PreferenceStore.fromContext(
            requireActivity()
        ).userType.equals("employee", true)
    }

    override fun onStart() {
        // Pairs with the unregister in onStop. If the adapter does not exist yet, nothing
        // is registered.
        dishesAdapter?.registerAdapterDataObserver(adapterDataObserver)
        super.onStart()
    }

    /**
     * Puts every allergen filter back to OPTIONAL without redrawing the grid. Callers notify
     * filterAdapter themselves when needed.
     */
    private fun resetAllergenStates() {
        for (filterViewModel in allergenViewModels) {
            filterViewModel.state = AllergenState.OPTIONAL.value
        }
    }

    /**
     * Does nothing when the menu is already in the requested state, so repeated calls neither
     * replay the animation nor flip the overlay. The FAB is hidden while the menu is open.
     */
    private fun toggleBottomMenu(show: Boolean) {
        if ((show && bottomMenu.visibility != View.VISIBLE)) {
            blackOverlay.visibility = View.VISIBLE
            val slideUp =
                AnimationUtils.loadAnimation(context, R.anim.bottom_up_menu)
            bottomMenu.startAnimation(slideUp)
            bottomMenu.visibility = View.VISIBLE
            fab.visibility = View.GONE
        } else if ((!show && bottomMenu.visibility == View.VISIBLE)) {
            blackOverlay.visibility = View.GONE
            val slideDown =
                AnimationUtils.loadAnimation(context, R.anim.bottom_down_menu)
            bottomMenu.startAnimation(slideDown)
            bottomMenu.visibility = View.GONE
            fab.visibility = View.VISIBLE
        }
    }

    /**
     * Returning true tells the caller the press was handled by closing the menu.
     */
    override fun onBackPressed(): Boolean {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            toggleBottomMenu(false)
            return true
        }
        return false
    }

    private fun openDownloadsScreen() {
        val intent = Intent()
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS)
        startActivity(intent)
    }

    /**
     * With no dishes, the chart button becomes INVISIBLE, so it keeps its space, while the list
     * and the FAB become GONE.
     */
    private fun updateViewState() {
        if (dishes.size == 0) {
            downloadAllergenChart.visibility = View.INVISIBLE
            noTemplateLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            fab.visibility = View.GONE
        } else {
            noTemplateLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            fab.visibility = View.VISIBLE
            downloadAllergenChart.visibility = View.VISIBLE
        }
    }

    /**
     * No destination or title is set on the request, so DownloadManager's defaults apply. The
     * returned id is kept for the completion receiver.
     */
    public fun startDownload(url: String) {
        downloadManager =
            requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
        downloadId = downloadManager!!.enqueue(request)
    }

    private fun loadDishes(dishes: List<DishesResponseModel>?) {
        // Replaces the current list. A null argument falls back to the cached dishes.
        this.dishes.clear()
        this.dishes.addAll(dishes ?: getCachedDishes())

        // A fresh adapter may have no observer registered, so updateViewState is called directly
        // instead of relying on onChanged.
        setupAdapter()
        // Filters are cleared so that a reloaded list is not shown with the previous allergen
        // selection.
        resetAllergenStates()
        updateViewState()
    }

    /**
     * Reattaches the adapter only when there are dishes, then notifies it, which also runs
     * updateViewState through the observer when one is registered. The grid adapter is built over
     * the current allergenViewModels list.
     */
    override fun setupObservers() {
        if (dishes.size > 0) {
            recyclerView.adapter = dishesAdapter
        }

        dishesAdapter?.notifyDataSetChanged()

        updateViewState()

        filterAdapter = CheckableAllergenAdapter(
            activity,
            allergenViewModels,
            2
        )
        gridViewFilter.adapter = filterAdapter
    }

    override fun setupViews() {
        // The host activity is cast to HomeActivity to show the add-dish screen.
        addNewDishButton.setOnClickListener {
            (activity as HomeActivity?)!!.showFragment(
                KLAllergenAddDish.newInstance(), "Add Dish", true
            )
        }

        fab.setOnClickListener { v -> toggleBottomMenu(true) }

        // Marks every allergen ENABLED and redraws the grid. The dish list is unchanged until
        // Apply is pressed.
        selectAllTextView.setOnClickListener { v ->
            for (allergenViewModel in allergenViewModels) {
                allergenViewModel.state = AllergenState.ENABLED.value
            }
            filterAdapter?.notifyDataSetChanged()
        }

        resetTextView.setOnClickListener { v ->
            resetAllergenStates()
            filterAdapter?.notifyDataSetChanged()
        }

        // Closes the menu and passes the current allergen states to the dish adapter's filter.
        applyFiltersButton.setOnClickListener { v ->
            toggleBottomMenu(false)

            dishesAdapter?.filterByAllergens(allergenViewModels)
        }

        // Any allergen for which isEnabled() is false becomes ENABLED, and an enabled one becomes
        // DISABLED. A tap therefore never returns an item to OPTIONAL; only Reset does.
        gridViewFilter.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val allergenViewModel: AllergenViewModel = allergenViewModels[position]
            if (allergenViewModel.isEnabled()) {
                allergenViewModel.state = AllergenState.DISABLED.value
            } else {
                allergenViewModel.state = AllergenState.ENABLED.value
            }
            filterAdapter?.notifyDataSetChanged()
        }

        blackOverlay.setOnClickListener { v -> toggleBottomMenu(false) }

        // Tapping the empty-state layout retries fetching dishes.
        noTemplateLayout.setOnClickListener { v -> refreshDishes() }

        // Employees can edit listed dishes but are not offered the add button.
        if (isEmployee()) {
            addNewDishButton.visibility = View.GONE
        }

        downloadAllergenChart.setOnClickListener { v -> fetchAllergenChart() }

        // Opens the system downloads screen once a download has finished
        downloadReceiver = object : BroadcastReceiver() {
            public override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                    val query = DownloadManager.Query()
                    query.setFilterById(downloadId)
                    // The extra defaults to -1 when absent. Broadcasts for other downloads carry a
                    // different id and are ignored.
                    if (downloadManager != null &&
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId
                    ) {
                        openDownloadsScreen()
                    }
                }
            }
        }
        // Registered each time setupViews runs, and unregistered in onStop.
        requireActivity().registerReceiver(
            downloadReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    /**
     * Besides list setup, this loads the allergen filters and the cached dishes, so the views
     * bound in bindViews must already exist.
     */
    override fun setupListeners() {
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
        val dividerItemDecoration = DividerItemDecoration(requireContext(), false)
        recyclerView.addItemDecoration(dividerItemDecoration)
        allergenResponses.clear()
        allergenResponses.addAll(getAllergens())

        // Replaces the list object instead of refilling it, so any adapter holding the old list
        // stops seeing state changes.
        allergenViewModels = AllergenMapper().toViewModels(allergenResponses).toMutableList()

        // A null argument makes loadDishes fall back to the cached template dishes.
        loadDishes(null)
    }

    /**
     * Every lateinit view is assigned here. Touching one before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        addNewDishButton = view.findViewById(R.id.btn_add_new_dish)
        fab = view.findViewById(R.id.fab)
        blackOverlay = view.findViewById(R.id.black_overlay)
        bottomMenu = view.findViewById(R.id.bottom_menu)
        selectAllTextView = view.findViewById(R.id.text_view_select_all)
        resetTextView = view.findViewById(R.id.text_view_reset)
        applyFiltersButton = view.findViewById(R.id.btn_apply_filter)
        gridViewFilter = view.findViewById(R.id.gridview_filter)
        noTemplateLayout = view.findViewById(R.id.relative_layout_no_dish)
        downloadAllergenChart = view.findViewById(R.id.download_allergen_chart)
    }

    /**
     * The reference is cleared only when it still points to this fragment, so a newer instance's
     * reference is not wiped.
     */
    override fun onDestroy() {
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    companion object {
        /**
         * The static reference holds the fragment, and through it its views, until onDestroy
         * clears it.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: KLAllergenFragment? = null

        /**
         * Returns null before any fragment is constructed or after the current one is destroyed.
         */
        fun getInstance(): KLAllergenFragment? {
            return instance
        }
    }
}
