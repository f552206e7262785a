/*
 * Records the dispatch stage of one catering dish: a temperature, an optional date and time, and a
 * button that marks the dish dispatched. bindViews takes the dish from the parent
 * KLCateringFoodStateContainerFragment. setupObservers works out from the status whether the dish
 * is already dispatched and, if so, locks the inputs. onMarkClicked checks the input, writes it
 * into the dish and has the container save the event.
 */
package com.daldadex.component.fragment.kotlin.catering

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.support.AppConfig
import app.support.DateFormatter
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.CateringItemsItem
import listeners.ChildFragmentListener
import java.util.Locale

class KLDispatchFragment : KLBaseFragment() {

    private lateinit var cateringItemsItem: CateringItemsItem
    private lateinit var dateTimeButton: DateTimeButton
    private lateinit var markButton: Button
    private lateinit var dispatchTemp: EditText
    private var childFragmentListener: ChildFragmentListener? = null
    /**
     * setupObservers derives this from the status, and onMarkClicked uses it to refuse a second
     * mark.
     */
    private var dispatched = false
    /**
     * Rejects a blank or non-numeric temperature: for example, "abc" fails toFloatOrNull, while
     * "4.5" is stored as 4.5f.
     */
    private fun onMarkClicked(view: View?) {
        if (!dispatched) {

            if (isBlankText(dispatchTemp.text.toString())) {
                showError("Temperature is mandatory")
                return
            }
            if (dispatchTemp.text.toString().toFloatOrNull() == null) {
                showError("Temperature must be a number")
                return
            }
            cateringItemsItem.dispatchTemp = dispatchTemp.text.toString().toFloat()
            val dateTime = dateTimeButton.selectedDateObj
            // Without a chosen date, the dish keeps its earlier dispatchTime.
            if (dateTime != null) {
                cateringItemsItem.dispatchTime = DateFormatter.formatIso8601(dateTime)
            }
            cateringItemsItem.status = "dispatch"
            // A fragment restored without its listener saves through the parent container
            // directly, with page 1. If neither the listener nor that parent exists, the changes
            // stay only on the local item.
            childFragmentListener?.onChildUpdated() ?: (parentFragment as? KLCateringFoodStateContainerFragment)?.run { saveCateringItem(cateringEventItem, 1) }
            // Redraws from the status set above without waiting for the save to answer, which
            // relabels the button and locks the inputs.
            setupObservers()
        } else {
            showError("Already Dispatched")
        }
    }

    override fun setupObservers() {
        // Any status other than "none", ignoring case, counts as dispatched, so a dish at
        // "arrival" also shows locked. A null status throws.
        dispatched = !cateringItemsItem.status!!.lowercase(Locale.getDefault()).equals("none")
        if (dispatched) {
            markButton.setBackgroundColor(resources.getColor(R.color.gray))
            markButton.text = "Dispatched"
            if (cateringItemsItem.dispatchTemp != null)
                dispatchTemp.setText(cateringItemsItem.dispatchTemp.toString())
            dispatchTemp.isEnabled = false
            dateTimeButton.isClickable = false
        } else {
            markButton.setBackgroundColor(resources.getColor(R.color.theme_green))
            markButton.text = "Mark Dispatched"
        }
    }

    override fun setupViews() {
        markButton.setOnClickListener { view -> onMarkClicked(view) }
    }

    override fun setupListeners() {
    }

    override fun bindViews(view: View) {
        // Replaces any item given to getInstance with the container's item, so a restored fragment
        // still has one. The parent must be that container, or the cast throws.
        cateringItemsItem = (parentFragment as KLCateringFoodStateContainerFragment).cateringItemsItem
        markButton = view.findViewById(R.id.mark_dispatched)
        dateTimeButton = view.findViewById(R.id.fragment_custom_button_date_time_button)
        dispatchTemp = view.findViewById(R.id.dispatch_temp_edit_text)
        // The hint shows the degree sign followed by the unit from AppConfig.
        dispatchTemp.hint = "Dispatch Temp. (\u00B0" + AppConfig.shortUnit + ")"
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dispatch
    }

    companion object {
        /**
         * Both values are kept in fields, and the arguments bundle stays empty. A rebuilt fragment
         * takes the item and the save from its container.
         */
        fun getInstance(childFragmentListener: ChildFragmentListener, cateringItemsItem: CateringItemsItem): KLDispatchFragment {
            val bundle = Bundle()
            val klDispatchFragment = KLDispatchFragment()
            klDispatchFragment.childFragmentListener = childFragmentListener
            klDispatchFragment.cateringItemsItem = cateringItemsItem
            klDispatchFragment.arguments = bundle
            return klDispatchFragment
        }

    }


}
