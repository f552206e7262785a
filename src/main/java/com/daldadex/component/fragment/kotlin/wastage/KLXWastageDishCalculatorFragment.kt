/*
 * Loads all stock items, sorts them into frozen, fresh and grocery lists, and shows one
 * KLXWastageCalculatorFragment per list as a ViewPager tab. setupListeners resets the lists,
 * starts the asynchronous stock request and builds the pager adapter over calculatorFragments.
 * setupObservers then attaches that adapter to the pager. When the request succeeds, the callback
 * appends the three pages and notifies the adapter. Each page reports a filled-in entry back
 * through addTransaction, which stamps it with the time chosen on the date-time button, posts it,
 * and returns home on success.
 */
package com.daldadex.component.fragment.kotlin.wastage

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.WastageAddRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.WastageStockItem
import com.daldadex.repository.responsemodels.WastageStockResponseModel
import com.daldadex.repository.restinterface.WastageRepository
import app.support.DateFormatter
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError
import pager.CalculatorPagerAdapter

internal class KLXWastageDishCalculatorFragment : KLBaseFragment() {

    private lateinit var dateTimeButton: DateTimeButton
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    private var allStockItems = mutableListOf<WastageStockItem>()
    private var calculatorFragments = mutableListOf<KLXWastageCalculatorFragment>()
    private var freshItems = mutableListOf<WastageStockItem>()
    private var frozenItems = mutableListOf<WastageStockItem>()
    private var groceryItems = mutableListOf<WastageStockItem>()
    private var pagerAdapter: CalculatorPagerAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_wastage_dish_calculator
    }

    override fun bindViews(view: View) {
        view.run {
            viewPager = findViewById(R.id.fragment_wastage_calculator_pager)
            // With three pages, a limit of 3 keeps every page fragment attached while the user
            // moves between tabs, so none is torn down and rebuilt.
            viewPager.offscreenPageLimit = 3
            tabLayout = findViewById(R.id.fragment_wastage_calculator_tabs)
            tabLayout.setupWithViewPager(viewPager)
            dateTimeButton = findViewById(R.id.fragment_wastage_calculator_button_date_time_button)
        }
    }

    override fun setupViews() {
    }

    override fun setupObservers() {
        viewPager.adapter = pagerAdapter
    }

    override fun setupListeners() {
        // New lists on each call, so a repeated setup does not append a second set of pages or
        // duplicate items.
        allStockItems = mutableListOf()
        calculatorFragments = mutableListOf()
        freshItems = mutableListOf()
        frozenItems = mutableListOf()
        groceryItems = mutableListOf()
        fetchStock()
        // Created after the request has started, over the same calculatorFragments list that the
        // success callback appends to; setupObservers assigns it to the pager.
        pagerAdapter = CalculatorPagerAdapter(childFragmentManager, calculatorFragments)
    }

    private fun fetchStock() {
        showLoading("Fetching stock..")
        WastageRepository.postGetStock(object : ApiCallback<ResponseModel<WastageStockResponseModel>> {
            override fun onSuccess(response: ResponseModel<WastageStockResponseModel>) {
                dismissLoading()
                if (response.isSuccess) {
                    allStockItems.clear()
                    allStockItems.addAll(response.data.list!!)
                    // When the stock list is empty, no pages are added and the pager stays empty.
                    if (allStockItems.isNotEmpty()) {
                        // The three flags are checked independently: an item flagged both fresh
                        // and frozen appears on both tabs, and an item with no flag appears on
                        // none.
                        allStockItems.forEach {
                            if (it.isFresh) {
                                freshItems.add(it)
                            }
                            if (it.isFrozen) {
                                frozenItems.add(it)
                            }
                            if (it.isGrocery) {
                                groceryItems.add(it)
                            }
                        }
                        // Adding pages in the order frozen, fresh, grocery sets the tab order.
                        // Each page receives its list through arguments serialized in newInstance.
                        calculatorFragments.add(KLXWastageCalculatorFragment.newInstance(frozenItems))
                        calculatorFragments.add(KLXWastageCalculatorFragment.newInstance(freshItems))
                        calculatorFragments.add(KLXWastageCalculatorFragment.newInstance(groceryItems))

                        pagerAdapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onError(apiError: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        })
    }

    /**
     * Called by a child page with its checked model. The entry time is read from the date-time
     * button at submit time, not when the page opened.
     */
    fun addTransaction(addRequestModel: WastageAddRequestModel) {
        showLoading("Adding transaction..")
        val date = dateTimeButton.selectedDateObj
        // The entry time is sent in GMT, so a local time chosen on the button is converted to the
        // matching GMT instant.
        addRequestModel.entryTime = DateFormatter.formatIso8601Gmt(date)
        WastageRepository.postAddTransaction(addRequestModel, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                // The server message is shown whether or not the request succeeded; only a
                // successful response navigates home.
                showError(response.message)
                if (response.isSuccess) {
                    goToHome()
                }
            }

            override fun onError(apiError: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }

        })
    }

}
