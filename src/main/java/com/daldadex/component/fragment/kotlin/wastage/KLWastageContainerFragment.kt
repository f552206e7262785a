/*
 * Hosts the wastage tabs: bindViews links the TabLayout to the ViewPager, and setupObservers later
 * gives the pager a WastageTabAdapter on the child fragment manager. The linked TabLayout picks up
 * its tabs once that adapter is set.
 */
package com.daldadex.component.fragment.kotlin.wastage

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import pager.WastageTabAdapter

open class KLWastageContainerFragment : KLBaseFragment() {

    private lateinit var viewPager: ViewPager;
    private lateinit var tabLayout: TabLayout;


    override fun setupObservers() {
        viewPager.adapter = WastageTabAdapter(childFragmentManager);
        // Keeps up to four pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 4;
    }

    override fun setupListeners() {
    }

    override fun bindViews(view: View) {
        viewPager = view.findViewById(R.id.wastage_view_pager);
        tabLayout = view.findViewById(R.id.wastage_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    override fun setupViews() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_wastage_container;
    }
}
