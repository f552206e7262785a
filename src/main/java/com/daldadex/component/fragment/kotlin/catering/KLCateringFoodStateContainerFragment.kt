/*
 * Shows one catering dish's progress through four stages as tabbed pages, and saves the whole
 * event when a stage is marked. bindViews reads the event and the dish's index from the arguments.
 * setupObservers attaches a four-page adapter and opens the page that matches the dish's status,
 * and a page-change listener stops the user from swiping past that page. Each page gets a listener
 * that calls saveCateringItem with the next page's position. On a successful save the pager moves
 * to that page, and the heading and the food items list are refreshed.
 */
package com.daldadex.component.fragment.kotlin.catering

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import api.callback.ApiCallback
import com.google.android.material.tabs.TabLayout
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.CateringEventItem
import com.daldadex.repository.responsemodels.CateringItemsItem
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CateringFunctionRepository
import listeners.ChildFragmentListener
import com.android.volley.VolleyError as ApiError
import java.util.Locale

class KLCateringFoodStateContainerFragment : KLBaseFragment() {

    /**
     * bindViews takes cateringItemsItem from this event's list, and saveCateringItem sends the
     * event, not the item.
     */
    lateinit var cateringEventItem: CateringEventItem
    lateinit var cateringItemsItem: CateringItemsItem
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var heading: TextView
    private lateinit var stateHeading: TextView
    /**
     * Only getInstance sets this, and it is lost when the fragment is rebuilt, which is why
     * updateStateHeading has a fallback.
     */
    private var childFragmentListener: ChildFragmentListener? = null
    private lateinit var pagerAdapter: CateringPagerAdapter


    /**
     * Maps a status to the furthest page the user may open, ignoring case: "none" gives 0,
     * "dispatch" 1, "arrival" 2, and "venuehold" or any other value gives 3. A null status throws
     * at the !!.
     */
    private fun statusToPosition(status: String?): Int {
        return when (status!!.lowercase(Locale.getDefault())) {
            "none" -> 0
            "dispatch" -> 1
            "arrival" -> 2
            "venuehold" -> 3
            else -> 3
        }
    }

    private fun updateStateHeading() {
        stateHeading.text = cateringItemsItem.getDisplayValue()
        // With no listener, the food items fragment is looked up by its tag in the parent's
        // manager and its adapter is redrawn. If that fragment is missing or of another type,
        // nothing is refreshed.
        childFragmentListener?.onChildUpdated() ?: (parentFragmentManager.findFragmentByTag("cateringfooditems") as? KLCateringEventFoodItemsFragment)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Sends the event for the location held by navigationHelper, which must not be null, and on
     * success moves to the given page. That page must already be allowed by the new status,
     * because onPageSelected pulls back any page above it. For example, after dispatch the status
     * is "dispatch", so position 1 is kept.
     */
    fun saveCateringItem(item: CateringEventItem, position: Int) {
        showLoading("Saving..")
        val store = navigationHelper!!
        CateringFunctionRepository.addUpdateCateringItem(
            store.locationId,
            item,
            object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    if (response.isSuccess) {
                        viewPager.currentItem = position
                        updateStateHeading()
                    }
                    // The server's message is shown after both successful and unsuccessful
                    // responses.
                    showError(response.message)
                    dismissLoading()
                }

                override fun onError(errorRes: ApiError?, message: String) {
                    dismissLoading()
                    showError(message)
                }
            })
    }

    override fun setupObservers() {
        pagerAdapter = CateringPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        // A limit of 4 with four pages keeps every stage page alive once it is built, so swiping
        // never destroys and recreates one.
        viewPager.offscreenPageLimit = 4
        // Opens the furthest allowed stage: with status "arrival" this is page 2, the Holding
        // page.
        viewPager.currentItem = statusToPosition(cateringItemsItem.status)
    }

    override fun setupViews() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pages beyond the item's current state can't be opened yet
                if (position > statusToPosition(cateringItemsItem.status)) {
                    // Snaps back, with animation, to the allowed page. The status is read again
                    // here, so a save that advances it unlocks the next page at once.
                    viewPager.setCurrentItem(statusToPosition(cateringItemsItem.status), true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }


        })
    }

    override fun setupListeners() {
        heading.text = cateringItemsItem.dishName
        stateHeading.text = cateringItemsItem.getDisplayValue()
    }

    override fun bindViews(view: View) {
        // The cast fails if the arguments bundle or the event is missing, so the fragment must be
        // made through getInstance.
        cateringEventItem = arguments?.getSerializable("cateringEventItem") as CateringEventItem
        // The index comes from indexOf in getInstance. An item that is not in the event's list
        // gives -1, and this lookup throws.
        cateringItemsItem = cateringEventItem.getCateringItems()[requireArguments().getInt("itemIndex")]
        viewPager = view.findViewById(R.id.catering_view_pager)
        tabLayout = view.findViewById(R.id.catering_tab_layout)
        // The tabs take their labels from the adapter's getPageTitle once it is attached in
        // setupObservers.
        tabLayout.setupWithViewPager(viewPager)
        heading = view.findViewById(R.id.fragment_custom_text_view_heading)
        stateHeading = view.findViewById(R.id.date_header_text_view)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_catering_food_item_state_container
    }


    companion object {
        /**
         * The arguments bundle carries the event and the item's place in its list, from which
         * bindViews takes both, so a rebuilt fragment edits the item inside the event it saves.
         * The listener is kept in a field, as it can't be carried; a rebuilt fragment redraws the
         * food items list itself.
         */
        fun getInstance(
            cateringEventItem: CateringEventItem,
            cateringItemsItem: CateringItemsItem,
            childFragmentListener: ChildFragmentListener
        ): KLCateringFoodStateContainerFragment {
            val bundle = Bundle()
            val klCateringFoodItemStateFragment = KLCateringFoodStateContainerFragment()
            klCateringFoodItemStateFragment.childFragmentListener = childFragmentListener
            bundle.putSerializable("cateringEventItem", cateringEventItem)
            bundle.putInt("itemIndex", cateringEventItem.getCateringItems().indexOf(cateringItemsItem))
            klCateringFoodItemStateFragment.arguments = bundle
            return klCateringFoodItemStateFragment
        }
    }

    /**
     * Builds the four stage pages. Each child's listener saves the event and names the page to
     * open next, and the last page stays on itself. When the container is rebuilt, the manager
     * restores the existing pages without calling getItem, so those children lack these listeners
     * and KLDispatchFragment falls back to the container.
     */
    inner class CateringPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return 4
        }


        /**
         * Each title names the stage its page records, one step ahead of the status names in
         * statusToPosition: page 0 is shown while the status is "none" and marks the dish
         * dispatched.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> "Dispatch"
                1 -> "Arrival"
                2 -> "Holding"
                3 -> "Serving"
                else -> ""
            }
        }

        override fun getItem(position: Int): Fragment {
            val customerCateringItemsItem = cateringItemsItem
            return when (position) {
                0 -> {

                    KLDispatchFragment.getInstance(object: ChildFragmentListener {
                        override fun onChildUpdated() {
                            saveCateringItem(cateringEventItem,1)
                        }

                    }, customerCateringItemsItem
                    )
                }
                1 -> {
                    KLArrivalFragment.newInstance(object: ChildFragmentListener {
                        override fun onChildUpdated() {
                            saveCateringItem(cateringEventItem,2)
                        }

                    }, customerCateringItemsItem
                    )
                }
                2 -> {
                    KLHoldingFragment.newInstance(object: ChildFragmentListener {
                        override fun onChildUpdated() {
                            saveCateringItem(cateringEventItem,3)
                        }

                    }, customerCateringItemsItem
                    )
                }
                3 -> {
                    KLServingFragment.newInstance(object: ChildFragmentListener {
                        override fun onChildUpdated() {
                            // The last stage saves with position 3, so the pager stays on the
                            // Serving page.
                            saveCateringItem(cateringEventItem,3)
                        }

                    }, customerCateringItemsItem
                    )
                }
                else -> KLDispatchFragment()
            }
        }
    }
}
