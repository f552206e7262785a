/*
 * Shows a searchable list of navigation menu items handed in through the fragment arguments.
 * newInstance stores the item list and an optional parent item in the arguments, and
 * setupListeners reads them back to build the adapter. setupViews sends each search keystroke to
 * the adapter's filter, and setupObservers attaches the adapter to the recycler view. Because the
 * adapter is only created in setupListeners, setupObservers must run after it, or the list is
 * given a null adapter.
 */
package com.daldadex.customui.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.checklist.NavigationMenuAdapter
import listeners.CtatListener
import app.survey.NavigationCustomMenuItem as NavigationMenuItem
import adapters.DividerItemDecoration
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import java.io.Serializable

/**
 * This Fragment is the view of SubMenu content
 * @see KLBaseFragment
 */
class KLCustomSubMenuFragment : KLBaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: NavigationMenuAdapter? = null
    private var searchEditText: EditText? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_sub_menu
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.fragment_sub_menu_recycler_view)
        searchEditText = view.findViewById(R.id.fragment_sub_menu_edit_text)
    }

    override fun setupListeners() {
        // The arguments must hold the list stored by newInstance; if they or the list are missing,
        // this non-null cast throws.
        val navigationMenuItems = arguments?.getSerializable(LIST) as List<NavigationMenuItem>
        adapter = NavigationMenuAdapter(requireContext(), navigationMenuItems, object : CtatListener<NavigationMenuItem> {
            override fun onClick(item: NavigationMenuItem) {
                // Greyed-out items, or any tap while the host is not HomeActivity, show the error
                // message instead of navigating.
                if (!item.isGreyedOut && activity is HomeActivity) {
                    (activity as HomeActivity).navigateToMenu(item, true, arguments!!.getSerializable(NAVIGATION_MENU_PARENT) as NavigationMenuItem?)
                } else {
                    showError("Feature not present in free version")
                }
            }

            override fun onLongClick(item: NavigationMenuItem) {
            }
        })
    }

    override fun setupViews() {
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Each text change re-runs the adapter's filter on the whole query, and nothing
                // happens while the adapter is still null.
                adapter?.filter?.filter(charSequence)
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    override fun setupObservers() {
        val manager = LinearLayoutManager(activity)
        if (recyclerView != null) {
            recyclerView!!.layoutManager = manager
            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.addItemDecoration(DividerItemDecoration(recyclerView!!.context, false))
            recyclerView!!.adapter = adapter
        }
    }

    companion object {
        private const val LIST = "list"
        private const val NAVIGATION_MENU_PARENT = "navigationMenuParent"

        fun newInstance(navigationItems: List<NavigationMenuItem?>?, parent: NavigationMenuItem?): KLCustomSubMenuFragment {
            val args = Bundle()
            // The list must be Serializable at runtime, such as an ArrayList; null or a
            // non-serializable list makes this cast throw.
            args.putSerializable(LIST, navigationItems as Serializable)
            args.putSerializable(NAVIGATION_MENU_PARENT, parent)
            val fragment = KLCustomSubMenuFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
