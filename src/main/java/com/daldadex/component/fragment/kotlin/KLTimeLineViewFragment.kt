/*
 * Shows a home-screen timeline of navigation menu items, with the current location name and a
 * weather reading. The menu list arrives through fragment arguments and is filtered and sorted
 * into a TimelineAdapter; a tap hands the item to HomeActivity. Weather comes from the last known
 * device location through MiscRepository and is cached in navigationHelper.weather, so later calls
 * can reuse it. Two companion flags, set from outside, are consumed once in onResume to hide the
 * home navigation or reload the weather. A local "menu_changed" broadcast makes HomeActivity
 * reload its menu; the receiver is registered in setupObservers and removed in onDestroy.
 */
package com.daldadex.component.fragment.kotlin

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError
import adapters.TimelineAdapter
import cache.AppCache
import listeners.CtatListener
import listeners.CustomTextListener
import listener.OfflineSaveCallback
import app.settings.DialogHelper
import app.settings.PreferenceStore
import app.settings.celsiusToFahrenheit
import app.support.AppConfig
import app.support.JsonManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.daldadex.HomeActivity
import com.daldadex.DaldaDex
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButtonSmall
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.customui.apiresponsemodels.CustomMenuResponse
import app.survey.NavigationCustomMenuItem
import com.daldadex.repository.responsemodels.WeatherResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import java.io.Serializable

class KLTimeLineViewFragment : KLBaseFragment() {
    companion object Factory{
        /**
         * Companion-level, so the flags are shared by every instance; onResume resets each one to
         * false before acting on it, which makes each request one-shot.
         */
        private var needsRefresh = false
        private var needsLocationUpdate = false
        fun createInstance(list: List<NavigationCustomMenuItem>): KLTimeLineViewFragment {
            val fragment = KLTimeLineViewFragment()
            val args = Bundle()
            // The cast throws ClassCastException unless the passed list is itself a Serializable
            // implementation; setupListeners reads it back under the same "list" key.
            args.putSerializable("list", list as Serializable)
            fragment.arguments = args
            return fragment
        }

        fun onAlertDismissed(di: DialogInterface, i: Int) {

        }

        /**
         * With a null location and no stored weather, the request is still sent with a null
         * location.
         */
        fun loadWeather( m: KLTimeLineViewFragment, location: Location?) {
            // Without a location, a weather text that is already stored is kept as it is
            if (location == null && !m.isBlankText(m.navigationHelper?.weather))
                return;
            MiscRepository.getWeather(location, object : ApiCallback<WeatherResponseModel> {

                override fun onSuccess(responseModel: WeatherResponseModel) {
                    var weather = "";
                    val responseM = responseModel.main;
                    if (responseM != null && responseM.has("temp") && responseM.get("temp") != null) {
                        // A missing or JSON-null temp value falls back to 0.0, and toInt truncates
                        // toward zero, so 21.7 becomes "21°C".
                        val `val` = responseM.get("temp")?.asDouble ?: 0.0
                        val res = `val`.toInt()
                        weather = if (AppConfig.shortUnit == "C")
                            "%d".format(res) + "°C"
                        else
                            "%.1f".format(celsiusToFahrenheit(res.toDouble())) + "°F"
                    }
                    // A response without a usable temp leaves weather empty, so neither the cache
                    // nor the view changes; errors are likewise ignored.
                    if (!m.isBlankText(weather)) {
                        m.navigationHelper?.weather = weather;
                        m.weatherTextView.text = weather
                        m.weatherTextView.visibility = View.VISIBLE
                    }

                }

                override fun onError(error: ApiError?, message: String) {
                }

            })
        }

        fun setNeedsRefresh(b: Boolean) {
            needsRefresh = b
        }

        fun setNeedsLocationUpdate(b: Boolean) {
            needsLocationUpdate = b
        }


    }

    lateinit var locationNameTextView: TextView
    lateinit var weatherTextView: TextView
    private var listView: ListView? = null
    lateinit var dateTimeButton: DateTimeButtonSmall
    var locationClient: FusedLocationProviderClient? = null

    private val menuItems: MutableList<NavigationCustomMenuItem> = ArrayList()
    private var menuChangeReceiver: BroadcastReceiver? = null

    override fun bindViews(rootView: View) {
        listView = rootView.findViewById(R.id.listView)
        dateTimeButton = rootView.findViewById(R.id.date_time_button)
        weatherTextView = rootView.findViewById(R.id.weather_text_view)
        locationNameTextView = rootView.findViewById(R.id.location_name)
    }
    override fun getLayoutResId(): Int = R.layout.fragment_time_line_view

    /**
     * The lint warning is suppressed because both location permissions are checked by hand just
     * below.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        // Cached weather is shown only if it contains the current unit string; for example, a
        // stored "21°C" while shortUnit is "F" hides the view until a fresh reading arrives.
        if (!isBlankText(navigationHelper?.weather)) {
            val weather = navigationHelper?.weather
            if (weather != null && weather.contains(AppConfig.shortUnit)) {
                weatherTextView.text = weather
                weatherTextView.visibility = View.VISIBLE
            } else {
                weatherTextView.visibility = View.GONE
            }
        }
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED){
            // If locationClient has not been created yet, the ?. call skips the lookup; a null
            // lastLocation still reaches loadWeather, which then keeps the stored text.
            locationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                loadWeather(this, location)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            needsRefresh = false
            setHomeNavVisible(false);
        }
        if (needsLocationUpdate) {

            needsLocationUpdate = false
            requestLocation()
        }
        val context = context
        val menuResponseString = context?.let { PreferenceStore.fromContext(it).menuResponse }
        if (!menuResponseString.isNullOrBlank()) {
            val customMenuResponse: CustomMenuResponse = JsonManager.getInstance().fromJson(
                menuResponseString,
                CustomMenuResponse::class.java
            )
            if (!isBlankText(customMenuResponse.config?.alertMessage)) {
                // The flag is cleared before the dialog opens, so the alert appears at most once
                // until other code sets isRefreshAllowed to true again.
                if (HomeActivity.isRefreshAllowed) {
                    HomeActivity.isRefreshAllowed = false

                    DialogHelper.show(
                        getContext(),
                        "Alert Message",
                        customMenuResponse.config?.alertMessage,
                        "Got It",
                    ){
                            di,i-> Factory.onAlertDismissed(di,i)
                    }

                }
            }
        }
    }

    override fun setupObservers() {

        if(!isBlankText(AppCache.locationName))
            locationNameTextView.text = AppCache.locationName;

        requestLocation();
        // The receiver only forwards to HomeActivity; with any other host activity the broadcast
        // does nothing.
        menuChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val activity = activity
                if (activity is HomeActivity) {
                    activity.loadNavigationMenu()
                }
            }
        }
        if (getActivity() != null && menuChangeReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()!!)
                .registerReceiver(menuChangeReceiver!!, IntentFilter("menu_changed"))
    }

    override fun setupViews() {


        dateTimeButton.setFunctionResultListener(object :OfflineSaveCallback{
            override fun onSaved() {
                val obj = dateTimeButton.selectedDateObj;
                // A null selection keeps the previously cached date; the home navigation is hidden
                // in either case.
                if (obj != null) AppCache.selectedDate = obj;
                setHomeNavVisible(false);

            }
        });
    }

    override fun setupListeners() {
        // The unchecked cast expects the fragment to have been built by createInstance; a missing
        // "list" argument makes the cast fail on null.
        setMenuItems(arguments?.getSerializable("list") as List<NavigationCustomMenuItem>)
        val context = activity
        if (context != null)
            locationClient = LocationServices.getFusedLocationProviderClient(context);
    }


    override fun onDestroy() {
        if (activity != null && menuChangeReceiver != null)
            // This call must match the registration in setupObservers; otherwise the receiver
            // would outlive the fragment.
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(menuChangeReceiver!!)
        super.onDestroy()
    }

    /**
     * Rebuilds the visible list and sets a new adapter each time it is called, so calling it again
     * replaces the earlier contents instead of appending to them.
     */
    fun setMenuItems(navigationCustomMenuItems: List<NavigationCustomMenuItem>) {
        menuItems.clear()
        for (item in navigationCustomMenuItems) {
            if (item.isPresentInHomeScreen) {
                menuItems.add(item)
            }
        }
        // The sort is ascending by positionInHomeScreen and stable: positions 3, 1, 2 show as 1,
        // 2, 3, and items with equal positions keep their input order.
        menuItems.sortWith { a, b ->
            a.positionInHomeScreen.compareTo(
                b.positionInHomeScreen
            )
        }
        val adapter = TimelineAdapter(
            DaldaDex.appDependenciesProvider.provideContext(),
            0,
            menuItems,
            object : CtatListener<NavigationCustomMenuItem> {
                override fun onClick(tag: NavigationCustomMenuItem) {
                    (activity as HomeActivity).navigateToMenu(tag, true, null)
                }
            },
            object : CustomTextListener {
                override fun onMessage(error: String) {
                    showError(error)
                }
            })

        listView?.adapter = adapter
    }

}
