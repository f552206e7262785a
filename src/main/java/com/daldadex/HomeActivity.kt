package com.daldadex

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import adapters.LocationItem
import adapters.LocationSelectAdapter
import adapters.LocationSpinnerAdapter
import api.callback.ApiCallback
import app.ctat.BackPressListener
import app.session.SessionStore
import app.settings.Navigator
import app.settings.PreferenceStore
import app.support.AppConfig
import app.support.AppReviewManager
import app.support.CustomDataHolder
import app.support.JsonManager
import app.support.NetworkUtils
import app.support.OfflineSaveUtils
import app.support.SessionManager
import app.survey.NavigationCustomMenuItem
import cache.AppCache
import com.android.volley.VolleyError as ApiError
import com.android.billingclient.api.BillingClient
import com.daldadex.component.fragment.kotlin.KLTimeLineViewFragment
import com.daldadex.component.fragment.kotlin.KLBusinessDetailsFragment
import com.daldadex.component.fragment.kotlin.KLDocumentsFragment
import com.daldadex.component.fragment.kotlin.KLSubscriptionsFragment
import com.daldadex.component.fragment.kotlin.wastage.KLWastageContainerFragment
import com.daldadex.component.fragment.kotlin.checkreminder.KLCheckReminderListFragment
import com.daldadex.component.fragment.kotlin.misc.KLMenuEditFragment
import com.daldadex.component.fragment.kotlin.KLTemplateListFragment
import com.daldadex.component.fragment.kotlin.base.KLBaseActivity
import com.daldadex.component.fragment.kotlin.contract.KLContractLogFragment
import com.daldadex.component.fragment.kotlin.misc.KLDailyCheckFragment
import com.daldadex.component.fragment.kotlin.misc.KLManageSupplierFragment
import com.daldadex.component.fragment.kotlin.misc.KLManageUserFragment
import com.daldadex.component.fragment.kotlin.KLTemperatureRecordListFragment
import com.daldadex.component.fragment.kotlin.KLStaffTrainingFragment
import com.daldadex.component.fragment.ThermometerListFragment
import com.daldadex.component.fragment.kotlin.staticcheck.KLProbeCheckFragment
import com.daldadex.component.fragment.kotlin.catering.KLCateringEventFragment
import com.daldadex.component.fragment.kotlin.KLViewInvoicesFragment
import com.daldadex.component.fragment.kotlin.KLViewLogFragment
import com.daldadex.component.fragment.kotlin.KLDashboardFragment
import com.daldadex.component.fragment.kotlin.misc.KLSetPassword
import com.daldadex.component.fragment.kotlin.KLDeliveryCheckFragment
import com.daldadex.component.fragment.kotlin.staticcheck.KLInjuryLogFragment
import com.daldadex.component.fragment.kotlin.staticcheck.KLStructureCheckFragment
import com.daldadex.component.fragment.kotlin.staticcheck.KLPestControlFragment
import com.daldadex.component.fragment.kotlin.KLFourWeeklyReviewFragment
import com.daldadex.component.fragment.kotlin.allergen.KLAllergenFragment
import com.daldadex.component.fragment.kotlin.KLCoolingLogFragment
import com.daldadex.component.fragment.kotlin.KLFoodCheckFragment
import listener.BusinessDetailListener
import com.daldadex.component.viewmodel.TempConfig
import com.daldadex.component.viewmodel.WeightConfig
import com.daldadex.customui.apiresponsemodels.CustomMenuChildItemResponseModel
import com.daldadex.customui.apiresponsemodels.CustomMenuItemModel
import com.daldadex.customui.apiresponsemodels.CustomMenuResponse
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import com.daldadex.customui.view.KLCustomSubMenuFragment
import com.daldadex.customui.view.KLCustomUiFragment
import com.daldadex.receivers.NetworkChangeReceiver
import com.daldadex.repository.models.AllergensResponse
import com.daldadex.repository.models.SubscriptionData
import com.daldadex.repository.requestmodels.HelpRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.LocationsInfoResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.AdminRepository
import com.daldadex.repository.restinterface.AuthRepository
import com.daldadex.repository.restinterface.CustomUiRepository
import com.daldadex.repository.restinterface.MiscRepository
import com.daldadex.repository.restinterface.UserAPIRepository
import listeners.ConnectivityListener

/**
 * Main screen. Loads the day's menu, then the templates (MenuResponseCallback →
 * TemplateResponseCallback), shows the home tiles, sub-menus and checks in one fragment container,
 * and holds the location/house choice, the banner, network state and the inactivity lock.
 */
class HomeActivity : KLBaseActivity() {

    /**
     * Receives the responses of MenuResponseCallback and TemplateResponseCallback and keeps them
     * in the shared CustomDataHolder, where the check screens look templates up.
     */
    class HomeViewModel {
        fun setCustomMenu(response: CustomMenuResponse) {
            CustomDataHolder.getInstance().customMenu = response
        }

        fun setCustomTemplate(response: CustomTemplateResponse) {
            CustomDataHolder.getInstance().customTemplate = response
        }
    }

    val viewModel: HomeViewModel = HomeViewModel()

    /**
     * The last banner shown by MenuResponseCallback; "" once there is none or it was dismissed.
     */
    var pendingBannerMessage: String? = ""

    private lateinit var titleTextView: TextView
    private lateinit var locationSpinner: Spinner
    private lateinit var houseSpinner: Spinner
    private lateinit var logoutButton: Button
    private lateinit var bannerTextView: TextView

    /** Menu items of the last menu, in server order, as the home tiles and sub-menus take them. */
    private var navigationItems: List<NavigationCustomMenuItem> = emptyList()

    private val networkChangeReceiver = NetworkChangeReceiver()

    /**
     * A "menu_changed" push means the server menu changed, a "check_data_changed" one that the
     * day's checks changed (the menu carries their status), so the menu is fetched again.
     */
    private val menuChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadMenu(fromCache = false, showError = false)
        }
    }

    private val inactivityHandler = Handler(Looper.getMainLooper())
    private val lockRunnable = Runnable { lockToPasscode() }
    private var refreshIntervalMs: Int = 0

    override fun getLayoutResId(): Int = R.layout.activity_home

    override fun findViews() {
        titleTextView = findViewById(R.id.home_title_text_view)
        locationSpinner = findViewById(R.id.home_location_spinner)
        houseSpinner = findViewById(R.id.home_house_spinner)
        logoutButton = findViewById(R.id.home_logout_button)
        bannerTextView = findViewById(R.id.home_banner_text_view)
    }

    /**
     * The menu and templates stored by the last session are used until fresh ones arrive, so the
     * screen also works offline.
     */
    override fun loadData() {
        AppCache.currentActivity = this
        // The alert of the menu config is shown once per start of this screen.
        isRefreshAllowed = true
        SessionStore.requireInstance().getUserData()?.let { AppCache.businessId = it.businessId }
        val prefs = PreferenceStore.fromContext(this)
        refreshIntervalMs = prefs.timeOut
        val menuJson = prefs.menuResponse
        if (!isBlankString(menuJson)) {
            viewModel.setCustomMenu(JsonManager.getInstance().fromJson(menuJson, CustomMenuResponse::class.java))
        }
        val templateJson = prefs.getTemplateResponse()
        if (!isBlankString(templateJson)) {
            viewModel.setCustomTemplate(JsonManager.getInstance().fromJson(templateJson, CustomTemplateResponse::class.java))
        }
    }

    override fun setupToolbar() {
        supportActionBar?.hide()
        loadBusinessInfo()
        logoutButton.setOnClickListener { SessionManager.getInstance(this).confirmLogout() }
        bannerTextView.setOnClickListener {
            bannerTextView.visibility = View.GONE
            pendingBannerMessage = ""
        }
    }

    override fun startFlow() {
        // A screen pushed on top takes every touch on it, so none reaches the screen under it.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                v.isClickable = true
            }
        }, false)
        isNetworkConnected = NetworkUtils.isNetworkConnected(this)
        networkChangeReceiver.connectivityListener = object : ConnectivityListener {
            override fun onNetworkAvailable() {
                isNetworkConnected = true
                // Checks queued while offline are sent as soon as the device is back online.
                OfflineSaveUtils.saveOfflineRecords(this@HomeActivity, null)
            }

            override fun onNetworkLost() {
                isNetworkConnected = false
            }
        }
        registerReceiver(networkChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        LocalBroadcastManager.getInstance(this).registerReceiver(menuChangedReceiver, IntentFilter("menu_changed"))
        LocalBroadcastManager.getInstance(this).registerReceiver(menuChangedReceiver, IntentFilter("check_data_changed"))

        // Without a stored menu there is nothing to show, so a failed first load offers a retry.
        val hasStoredMenu = CustomDataHolder.getInstance().customMenu != null
        if (hasStoredMenu) {
            loadNavigationMenu()
        } else {
            showProgress("Loading..")
        }
        loadMenu(fromCache = false, showError = !hasStoredMenu)
        loadLocations()
        syncAppSubscription()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        processIntentExtrasFromListener()
    }

    override fun onResume() {
        super.onResume()
        AppCache.currentActivity = this
        if (!isBlankString(pendingBannerMessage)) {
            showBannerFromListener(pendingBannerMessage)
        }
    }

    /**
     * Coming back to the screen fetches the menu again; a display message in that reply is shown
     * as the banner because the screen was stopped.
     */
    override fun onRestart() {
        super.onRestart()
        loadMenu(fromCache = false, showError = false)
    }

    override fun onStop() {
        super.onStop()
        setStopped(true)
        inactivityHandler.removeCallbacks(lockRunnable)
    }

    override fun onDestroy() {
        unregisterReceiver(networkChangeReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(menuChangedReceiver)
        inactivityHandler.removeCallbacks(lockRunnable)
        if (AppCache.currentActivity === this) {
            AppCache.currentActivity = null
        }
        super.onDestroy()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        initInactivityTimer()
    }

    // -- Menu and templates ----------------------------------------------

    /**
     * Checks entered from now on default to the day picked on the home screen, and the menu is
     * the one of that day.
     */
    private fun loadMenu(fromCache: Boolean, showError: Boolean) {
        AppCache.cachedDate = AppCache.selectedDate
        CustomUiRepository.getCustomMenu(
            AppCache.businessId, PreferenceStore.fromContext(this).locationId,
            MenuResponseCallback(TAG, this, fromCache, showError)
        )
    }

    fun loadCustomTemplatesFromListener() {
        CustomUiRepository.getCustomTemplates(
            AppCache.businessId, PreferenceStore.fromContext(this).locationId,
            TemplateResponseCallback(TAG, this)
        )
        // The allergen screens take the allergen list from CustomDataHolder.
        UserAPIRepository.getAllergens(object : ApiCallback<AllergensResponse> {
            override fun onSuccess(response: AllergensResponse) {
                CustomDataHolder.getInstance().allergens = response.data
            }

            override fun onError(error: ApiError?, message: String) {}
        })
    }

    /** A screen that handles back itself (the allergen filter menu) gets it first. */
    override fun onBackPressed() {
        val screen = supportFragmentManager.findFragmentById(R.id.home_fragment_container)
        if (screen is BackPressListener && screen.onBackPressed()) return
        super.onBackPressed()
    }

    /**
     * Screens that start a picker, the camera or a permission request from this activity
     * (business details) get the answer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.home_fragment_container)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        supportFragmentManager.findFragmentById(R.id.home_fragment_container)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The retry of the error dialog (HideLoadingCallback).
     */
    fun reloadContentFromListener(fromCache: Boolean) {
        showProgress("Loading..")
        loadMenu(fromCache, showError = true)
    }

    /**
     * Called when a check was saved (prompt = true: the app review may be offered), when the date
     * was changed or the menu order was edited (prompt = false).
     */
    fun refreshMenusAndPrompt(prompt: Boolean) {
        loadMenu(fromCache = false, showError = false)
        if (prompt) {
            AppReviewManager.getInstance().showReviewIfEligible(this)
        }
    }

    /**
     * Rebuilds the menu items from the menu in CustomDataHolder. The home tiles are redrawn only
     * when they are the screen on show (or nothing is), so an open check is never replaced.
     */
    fun loadNavigationMenu() {
        dismissProgress()
        val menu = CustomDataHolder.getInstance().customMenu
        navigationItems = menu?.data.orEmpty()
            .flatMap { it.customMenuItemModels.orEmpty() }
            .map { toNavigationItem(it) }
        refreshHomeIfShown()
    }

    private fun refreshHomeIfShown() {
        val current = supportFragmentManager.findFragmentById(R.id.home_fragment_container)
        if (current == null || current is KLTimeLineViewFragment) {
            showHome()
        }
    }

    private fun showHome() {
        showFragment(KLTimeLineViewFragment.createInstance(navigationItems), HOME_TAG, false)
    }

    /**
     * The tiles show heading; the server only sends title, so both carry the title.
     */
    private fun toNavigationItem(model: CustomMenuItemModel): NavigationCustomMenuItem =
        NavigationCustomMenuItem(
            title = model.title,
            icon = model.icon,
            type = model.type,
            templateId = model.templateId,
            view = model.view,
            id = model.id,
            status = model.status,
            positionInHomeScreen = model.positionInHomeScreen,
            isPresentInHomeScreen = model.isPresentInHomeScreen,
            isGreyedOut = model.isGreyedOut,
            children = model.customMenuChildItemResponseModels?.map { toNavigationItem(it) },
            isPresentInDrawer = model.isPresentInDrawer,
            timesDone = model.timesDone,
            maxFrequency = model.maxFrequency,
            heading = model.title
        )

    private fun toNavigationItem(child: CustomMenuChildItemResponseModel): NavigationCustomMenuItem =
        NavigationCustomMenuItem(
            title = child.title,
            icon = child.icon,
            type = child.type,
            templateId = child.templateId,
            view = child.view,
            id = child.id,
            isGreyedOut = child.isGreyedOut,
            timesDone = child.timesDone,
            maxFrequency = child.maxFrequency,
            heading = child.title
        )

    // -- Navigation ------------------------------------------------------

    /**
     * true adds the fragment on top of the current one and records a back-stack entry under the
     * tag, so the screen under it keeps its view. false empties the back stack and replaces the
     * content, so the new fragment becomes the root (the home tiles). Nothing happens once the
     * state is saved.
     */
    fun showFragment(fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        val fm = supportFragmentManager
        if (isFinishing || isDestroyed || fm.isStateSaved) return
        if (!addToBackStack) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val transaction = fm.beginTransaction()
        if (addToBackStack) {
            // The covered screen is paused until the pop, which resumes it again.
            fm.findFragmentById(R.id.home_fragment_container)?.let { transaction.setMaxLifecycle(it, Lifecycle.State.STARTED) }
            transaction.add(R.id.home_fragment_container, fragment, tag).addToBackStack(tag)
        } else {
            transaction.replace(R.id.home_fragment_container, fragment, tag)
        }
        transaction.commit()
    }

    /**
     * Opens the screen of a menu item: a group opens its sub-menu, view "home" the home tiles,
     * Screens not in this build show the "not present" message;
     * each one that is added needs one line in the when below.
     */
    fun navigateToMenu(item: NavigationCustomMenuItem, addToBackStack: Boolean, parent: NavigationCustomMenuItem?) {
        hideKeyboard()
        if (item.type == "group") {
            showFragment(KLCustomSubMenuFragment.newInstance(item.children ?: emptyList(), item), item.title, addToBackStack)
            return
        }
        val fragment: Fragment? = when (item.view) {
            "custom" -> KLCustomUiFragment.newInstance(item.templateId, item, parent)
            "edittemplates" -> KLTemplateListFragment.create()
            "editmenu" -> KLMenuEditFragment.create()
            "home" -> {
                showHome()
                return
            }
            "temperaturerecord" -> KLTemperatureRecordListFragment.newInstance()
            "training" -> KLStaffTrainingFragment()
            "wastage" -> KLWastageContainerFragment()
            "manageusers" -> KLManageUserFragment()
            "suppliers" -> KLManageSupplierFragment()
            "subscriptions" -> KLSubscriptionsFragment.newInstance()
            "contracts" -> KLContractLogFragment()
            "dailystatus" -> KLDailyCheckFragment()
            "businessdetails" -> KLBusinessDetailsFragment.createFragment(object : BusinessDetailListener {
                override fun onBusinessDetailsSaved() = loadBusinessInfo()
            })
            "documents" -> KLDocumentsFragment()
            "reminders" -> KLCheckReminderListFragment()
            "thermometers" -> ThermometerListFragment.newInstance()
            "probe" -> KLProbeCheckFragment()
            "catering" -> KLCateringEventFragment.newInstance()
            "invoices" -> KLViewInvoicesFragment.createInstance()
            "viewlogs" -> KLViewLogFragment.create()
            "dashboard" -> KLDashboardFragment.create()
            "setpassword" -> KLSetPassword.newInstance()
            "deleteaccount" -> {
                confirmDeleteAccount()
                return
            }
            "delivery" -> KLDeliveryCheckFragment.create()
            "injury" -> KLInjuryLogFragment()
            "structure" -> KLStructureCheckFragment()
            "pest" -> KLPestControlFragment()
            "fourweekly" -> KLFourWeeklyReviewFragment()
            "allergen" -> KLAllergenFragment()
            "coolinglog" -> KLCoolingLogFragment()
            "foodcheck" -> KLFoodCheckFragment()
            "term", "privacy" -> {
                startActivity(Intent(this, OverlayActivity::class.java).putExtra("flow", item.view))
                return
            }
            else -> null
        }
        if (fragment == null) {
            showShortToast(FEATURE_NOT_PRESENT)
        } else {
            showFragment(fragment, item.title, addToBackStack)
        }
    }

    /** Deletes the business of a temporary (self signed-up) account once confirmed, then logs out. */
    private fun confirmDeleteAccount() {
        AlertDialog.Builder(this).setTitle("Delete Account").setMessage("Delete this account and all its data?")
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { _, _ ->
                AuthRepository().deleteAccount(AppCache.businessId, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                    override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                        showShortToast(response.message)
                        if (response.isSuccess) SessionManager.getInstance(this@HomeActivity).clearSessionAndFinish()
                    }

                    override fun onError(error: ApiError?, message: String) = showShortToast(message)
                })
            }.show()
    }

    /**
     * Opens the screen named by the launch extras (notification: "view", "type", "templateId",
     * "title"; or the same names as query parameters of "deeplink"). Each extra is used once.
     */
    fun processIntentExtrasFromListener() {
        dismissProgress()
        val extras = intent?.extras ?: return
        var view = extras.getString("view")
        var type = extras.getString("type")
        var templateId = extras.getString("templateId")
        val title = extras.getString("title")
        val deeplink = extras.getString("deeplink")
        if (isBlankString(view) && !isBlankString(deeplink)) {
            val uri = Uri.parse(deeplink)
            if (uri.isHierarchical) {
                view = uri.getQueryParameter("view")
                type = uri.getQueryParameter("type")
                templateId = uri.getQueryParameter("templateId")
            }
        }
        for (key in listOf("view", "type", "templateId", "title", "deeplink")) {
            intent.removeExtra(key)
        }
        if (isBlankString(view)) return
        navigateToMenu(NavigationCustomMenuItem(title = title, type = type, templateId = templateId, view = view, heading = title), true, null)
    }

    // -- App subscription (Play Billing) -----------------------------------

    /**
     * Reads the subscription the server holds for the app; when it is none of the store's
     * purchases, sends them (POST /api/settings/setappsubscription).
     */
    private fun syncAppSubscription() {
        MiscRepository.getSubscriptionData(object : ApiCallback<ResponseModel<SubscriptionData>> {
            override fun onSuccess(response: ResponseModel<SubscriptionData>) {
                val synced = response.data?.orderId
                BillingClient.newBuilder(this@HomeActivity).build().queryPurchasesAsync(BillingClient.ProductType.SUBS) { _, purchases ->
                    if (purchases.any { it.orderId == synced }) return@queryPurchasesAsync
                    purchases.forEach {
                        val data = SubscriptionData(it.orderId, it.purchaseToken, it.purchaseTime.toString(), it.products.firstOrNull(), it.packageName)
                        MiscRepository.postAppSubscription(data, PurchaseSyncCallback(it))
                    }
                }
            }

            override fun onError(error: ApiError?, message: String) {
                Log.d(TAG, "Subscription error :$message")
            }
        })
    }

    // -- Location and house ----------------------------------------------

    private fun loadLocations() {
        AdminRepository.postDashboardLocations(AppCache.businessId, object : ApiCallback<ResponseModel<LocationsInfoResponseModel>> {
            override fun onSuccess(response: ResponseModel<LocationsInfoResponseModel>) {
                val data = response.data
                if (response.isSuccess && data != null) {
                    setupLocationAndHouseSpinners(this@HomeActivity, data.locationInfoModels, data.houses)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                Log.d(TAG, "Locations error :$message")
            }
        })
    }

    /**
     * Fills AppCache and both spinners; a spinner is shown only when there is a choice. Picking
     * another location or house stores it and reloads the menu and templates.
     */
    fun setupLocationAndHouseSpinners(activity: Activity?, locations: List<LocationInfoModel>, houses: List<String>) {
        val context = activity ?: this
        val prefs = PreferenceStore.fromContext(this)
        AppCache.locations = locations
        AppCache.locationItems = locations

        val locationIndex = locations.indexOfFirst { it.locationId == prefs.locationId }.coerceAtLeast(0)
        locations.getOrNull(locationIndex)?.let { AppCache.locationName = it.locationName }
        locationSpinner.adapter = LocationSelectAdapter(context, R.layout.location_select_item, locations)
        locationSpinner.setSelection(locationIndex, false)
        locationSpinner.visibility = if (locations.size > 1) View.VISIBLE else View.GONE
        locationSpinner.onItemSelectedListener = onItemSelected { position ->
            val location = locations[position]
            AppCache.locationName = location.locationName
            if (location.locationId != prefs.locationId) {
                prefs.locationId = location.locationId
                loadMenu(fromCache = false, showError = false)
            }
        }

        val houseItems = houses.map { house -> LocationItem().apply { name = house.uppercase(); code = house } }
        AppCache.houseItems = houseItems
        val houseIndex = houses.indexOf(AppCache.house).coerceAtLeast(0)
        houseSpinner.adapter = LocationSpinnerAdapter(context, R.layout.location_select_item, houseItems)
        houseSpinner.setSelection(houseIndex, false)
        houseSpinner.visibility = if (houses.size > 1) View.VISIBLE else View.GONE
        houseSpinner.onItemSelectedListener = onItemSelected { position ->
            val house = houses[position]
            if (house != AppCache.house) {
                AppCache.house = house
                loadMenu(fromCache = false, showError = false)
            }
        }
        // The home tiles show the location name.
        refreshHomeIfShown()
    }

    private fun onItemSelected(action: (Int) -> Unit): AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                action(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    // -- Settings from the templates ---------------------------------------

    fun onTempConfigChanged(config: TempConfig?) {
        if (config == null) return
        val prefs = PreferenceStore.fromContext(this)
        config.tempUnit?.let {
            prefs.tempUnit = it
            AppConfig.shortUnit = it
        }
        prefs.setColdTemperature(config.coldTemperature)
        prefs.setHotHoldingTemperature(config.hotHoldingTemperature)
        prefs.setCookedTemperature(config.cookedTemperature)
        prefs.setReheatTemperature(config.reHeatingTemperature)
    }

    fun onWeightConfigChanged(config: WeightConfig?) {
        config?.weightUnit?.let {
            PreferenceStore.fromContext(this).weightUnit = it
            AppConfig.weightUnit = it
        }
    }

    fun setRefreshIntervalMs(intervalMs: Int) {
        refreshIntervalMs = intervalMs
    }

    /**
     * (Re)starts the inactivity timer; every touch restarts it. When it runs out, a master
     * (shared) account is locked to the PIN screen. An interval of 0 or less means no lock.
     */
    fun initInactivityTimer() {
        inactivityHandler.removeCallbacks(lockRunnable)
        if (refreshIntervalMs > 0) {
            inactivityHandler.postDelayed(lockRunnable, refreshIntervalMs.toLong())
        }
    }

    private fun lockToPasscode() {
        if (SessionStore.requireInstance().getUserData()?.isMaster == true) {
            Navigator(this).startPasscodeManage(this)
        }
    }

    // -- Messages and dialogs ----------------------------------------------

    fun loadBusinessInfo() {
        val name = PreferenceStore.fromContext(this).getBusinessName()
        titleTextView.text = if (isBlankString(name)) getString(R.string.app_name) else name
    }

    fun showBannerFromListener(message: String?) {
        if (isBlankString(message)) return
        bannerTextView.text = message
        bannerTextView.visibility = View.VISIBLE
    }

    fun showErrorDialog(onRetry: () -> Unit) {
        dismissProgress()
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setTitle("Unable to load")
            .setMessage("The menu could not be loaded. Please check your connection and try again.")
            .setCancelable(false)
            .setPositiveButton("Retry") { _, _ -> onRetry() }
            .show()
    }

    /**
     * Lets the user write to support; the text goes to POST /api/settings/support.
     */
    fun showSupportDialog() {
        val input = EditText(this)
        input.hint = "How can we help?"
        input.minLines = 3
        AlertDialog.Builder(this)
            .setTitle("Contact Support")
            .setView(input)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Send") { _, _ -> postSupport(input.text.toString()) }
            .show()
    }

    private fun postSupport(description: String) {
        if (description.isBlank()) {
            showShortToast("Please enter a message")
            return
        }
        val request = HelpRequestModel().apply {
            appVersion = getAppVersion()
            deviceModel = Build.MODEL
            deviceOS = "android"
            oSVersion = Build.VERSION.RELEASE
            subject = "App feedback"
            this.description = description
            email = SessionStore.requireInstance().getUserData()?.email
            locationId = PreferenceStore.fromContext(this@HomeActivity).locationId
        }
        MiscRepository.postSupport(request, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                showShortToast(response.message ?: "Thank you, we will get back to you")
            }

            override fun onError(error: ApiError?, message: String) {
                showShortToast(message)
            }
        })
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
    }

    fun showShortToast(message: String?) {
        if (!isBlankString(message)) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(message: String?) {
        if (!isBlankString(message)) Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val TAG = "HomeActivity"
        private const val HOME_TAG = "home"
        private const val FEATURE_NOT_PRESENT = "Feature not present in free version"

        /** Kept up to date by NetworkChangeReceiver while this screen exists. */
        var isNetworkConnected: Boolean = true
            private set

        /** Lets KLTimeLineViewFragment show the menu's alert once; it clears the flag. */
        var isRefreshAllowed: Boolean = true

        /** True from onStop until a menu reply has shown its banner. */
        private var stopped: Boolean = true

        fun isStopped(): Boolean = stopped

        fun setStopped(value: Boolean) {
            stopped = value
        }
    }
}
