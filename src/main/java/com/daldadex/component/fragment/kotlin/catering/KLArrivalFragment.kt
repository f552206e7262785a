/*
 * Records a catering item's arrival by checking the typed temperature, writing it, any picked time
 * and the status "arrival" onto the item, then asking for a save. bindViews takes the item from
 * the parent container, replacing the one the factory set. setupObservers derives the arrived flag
 * from that status and locks the inputs. The click handler calls setupObservers again after each
 * mark, so the view locks at once.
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

class KLArrivalFragment : KLBaseFragment() {

    private lateinit var markBtn: Button
    private lateinit var dateTimeButton: DateTimeButton
    private lateinit var arrivalTemp: EditText
    private var childFragmentListener: ChildFragmentListener? = null
    private lateinit var cateringItemsItem: CateringItemsItem
    /**
     * Changed only in setupObservers; until that runs it stays false and the button accepts a
     * mark.
     */
    private var arrived = false

    companion object Factory {
        fun newInstance(childFragmentListener: ChildFragmentListener, cateringItemsItem: CateringItemsItem): KLArrivalFragment {
            val args = Bundle()
            val fragment = KLArrivalFragment()
            // The listener and item are held as fields; the bundle carries nothing, as a rebuilt
            // fragment takes the item and the save from its container.
            fragment.childFragmentListener = childFragmentListener
            fragment.cateringItemsItem = cateringItemsItem
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_arrival
    }

    override fun bindViews(view: View) {
        // The cast throws if the parent is missing or of another type.
        cateringItemsItem = (parentFragment as KLCateringFoodStateContainerFragment).cateringItemsItem
        markBtn = view.findViewById(R.id.mark_arrived)
        dateTimeButton = view.findViewById(R.id.fragment_custom_button_date_time_button)
        arrivalTemp = view.findViewById(R.id.arrival_temp_edit_text)
        arrivalTemp.hint =  "Arrival Temp. (°${AppConfig.shortUnit})"
    }

    override fun setupListeners() {

    }

    override fun setupViews() {
        markBtn.setOnClickListener {
            if (!arrived) {
                // The blank check runs before the number check, so empty input gets the mandatory
                // message; "36,5" fails toFloatOrNull and gets the number message, while "36.5"
                // passes.
                if(isBlankText(arrivalTemp.text.toString()) ){
                    showError("Temperature is mandatory")
                }else if (arrivalTemp.text.toString().toFloatOrNull() == null) {
                    showError("Temperature must be a number")
                }else {
                    cateringItemsItem.arrivalTemperature = arrivalTemp.text.toString().toFloat()
                    // The time is written only when a date was picked; otherwise arrivalTime keeps
                    // its earlier value.
                    dateTimeButton.selectedDateObj?.also { cateringItemsItem.arrivalTime = DateFormatter.formatIso8601(it)}
                    cateringItemsItem.status = "arrival"
                    // The parent container saves its cateringEventItem with 2 only when the
                    // listener is null or its call yields null.
                    childFragmentListener?.onChildUpdated() ?: (parentFragment as? KLCateringFoodStateContainerFragment)?.run { saveCateringItem(cateringEventItem, 2) }
                    // Rerunning this makes arrived true and locks the inputs, so a second tap
                    // shows "Already Arrived".
                    setupObservers()
                }
            } else {
                showError("Already Arrived")
            }
        }
    }

    override fun setupObservers() {
        // Any of the statuses arrival, venuehold or serving counts as arrived, compared
        // case-insensitively; status must be non-null here or the !! throws.
        arrived = cateringItemsItem.status!!.lowercase(Locale.getDefault()) == "arrival" ||
                cateringItemsItem.status!!.lowercase(Locale.getDefault()) == "venuehold" ||
                cateringItemsItem.status!!.lowercase(Locale.getDefault()) == "serving"

        if(arrived) {
            markBtn.setBackgroundColor(requireContext().resources.getColor(R.color.gray))
            markBtn.text = "Arrived"
            cateringItemsItem.arrivalTemperature?.also {
                arrivalTemp.setText(it.toString())
            }
            // Nothing in the else branch enables these again, so once locked they stay locked in
            // this view.
            arrivalTemp.isEnabled = false
            dateTimeButton.isClickable = false
        }else{
            markBtn.setBackgroundColor(requireContext().resources.getColor(R.color.theme_green))
            markBtn.text = "Mark Arrived"
        }
    }


}
