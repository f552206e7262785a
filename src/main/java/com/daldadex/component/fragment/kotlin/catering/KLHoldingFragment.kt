/*
 * Shows and records the holding-stage temperatures of one catering item. bindViews takes the item
 * from the parent KLCateringFoodStateContainerFragment and puts the unit into the hints of five
 * temperature fields. setupObservers derives isStored from the item's status and then either locks
 * the form with the saved readings or shows the active buttons. setupViews wires Mark and Skip,
 * which both set the status to venuehold, rerun setupObservers to lock the form, and then hand the
 * save to the listener or, when there is none, to the container. The views are lateinit, so
 * bindViews must run before the other two methods.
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
import java.util.Date
import java.util.Locale

class KLHoldingFragment : KLBaseFragment() {
    private lateinit var markBtn : Button
    private lateinit var skipBtn: Button
    /**
     * Null when the fragment was not built through newInstance; the click handlers then save
     * through the container instead.
     */
    private var childFragmentListener: ChildFragmentListener? = null
    /**
     * Replaced in bindViews by the container's cateringItemsItem, so every edit made here lands on
     * the object the container exposes.
     */
    private lateinit var cateringItemsItem: CateringItemsItem
    private lateinit var dateTimeButton:DateTimeButton
    /**
     * Cached result of the status check in setupObservers; the click handlers read it to refuse a
     * second store.
     */
    private var isStored = false
    private lateinit var holderTemp:EditText
    private lateinit var venueRegenerationTemp : EditText
    private lateinit var freshCookingTemp :EditText
    private lateinit var beforeServeTemp:EditText
    private lateinit var coldHoldingTemp:EditText

    companion object NewInstance {
        /**
         * The listener and item are held in fields set here, and the arguments bundle stays empty.
         * A rebuilt fragment takes the item and the save from its container.
         */
        fun newInstance(childFragmentListener: ChildFragmentListener, cateringItemsItem: CateringItemsItem): KLHoldingFragment {
            val args = Bundle()
            val fragment = KLHoldingFragment()
            fragment.childFragmentListener =childFragmentListener
            fragment.cateringItemsItem=cateringItemsItem
            fragment.arguments = args
            return fragment
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_holding
    }

    override fun bindViews(view: View) {
        // Hard cast: this fails unless the fragment sits inside a
        // KLCateringFoodStateContainerFragment, and it overwrites the item passed to newInstance.
        cateringItemsItem = (parentFragment as KLCateringFoodStateContainerFragment).cateringItemsItem
        markBtn = view.findViewById<Button>(R.id.mark_stored)
        skipBtn = view.findViewById<Button>(R.id.skip_stored)
        dateTimeButton = view.findViewById<DateTimeButton>(R.id.fragment_custom_button_date_time_button)
        holderTemp=view.findViewById(R.id.holder_temp_edit_text)
        venueRegenerationTemp=view.findViewById(R.id.venue_regeneration_temp_edit_text)
        freshCookingTemp=view.findViewById(R.id.fresh_cooking_temp_edit_text)
        beforeServeTemp=view.findViewById(R.id.before_serve_temp_edit_text)
        coldHoldingTemp=view.findViewById(R.id.cold_holding_temp_edit_text)
        // The hint joins a degree sign with AppConfig.shortUnit, so a unit of C gives "Holding
        // Chiller Temp. (°C)".
        holderTemp.setHint("Holding Chiller Temp. (\u00B0"+AppConfig.shortUnit+")")
        venueRegenerationTemp.setHint("Venue Regeneration Temp. (\u00B0"+AppConfig.shortUnit+")")
        freshCookingTemp.setHint("Fresh Cooking Temp. (\u00B0"+AppConfig.shortUnit+")")
        beforeServeTemp.setHint("Hot Holding Temp before Serve. (\u00B0"+AppConfig.shortUnit + ")")
        coldHoldingTemp.setHint("Cold Holding Temp. (\u00B0"+AppConfig.shortUnit + ")")
    }

    override fun setupObservers() {
       // The match ignores case, so "VenueHold" or "SERVING" also count. The later "serving" status
       // counts as stored too, so the form stays read-only once the item has passed holding.
       // status must be non-null here, or !! throws.
       isStored=(cateringItemsItem.status!!.lowercase(Locale.getDefault())=="venuehold" || cateringItemsItem.status!!.lowercase(Locale.getDefault())=="serving")
        // Locked branch: grey buttons, saved readings copied into the fields, and every input
        // disabled.
        if(isStored)
        {
            markBtn.setBackgroundColor(requireContext().resources.getColor(R.color.gray))
            skipBtn.setBackgroundColor(requireContext().resources.getColor(R.color.gray))
            markBtn.setText("Stored")
            skipBtn.setText("-")
            // Only non-null readings are written. A missing one leaves whatever text the field
            // already holds, so after a Mark press, typed text that did not parse stays on screen
            // even though it was not saved.
            if(cateringItemsItem.venueHoldingChillerTemp!=null)
                holderTemp.setText(cateringItemsItem.venueHoldingChillerTemp.toString())
            holderTemp.setEnabled(false)
            if(cateringItemsItem.functionVenueRegenarationTemp!=null)
                venueRegenerationTemp.setText(cateringItemsItem.functionVenueRegenarationTemp.toString())
            venueRegenerationTemp.setEnabled(false)
            if(cateringItemsItem.riceFreshCookingTemp!=null)
                freshCookingTemp.setText(cateringItemsItem.riceFreshCookingTemp.toString())
            freshCookingTemp.setEnabled(false)
            if(cateringItemsItem.hotHoldingTempBeforeService!=null)
                beforeServeTemp.setText(cateringItemsItem.hotHoldingTempBeforeService.toString())
            beforeServeTemp.setEnabled(false)
            if(cateringItemsItem.coldHoldingTemp!=null)
                coldHoldingTemp.setText(cateringItemsItem.coldHoldingTemp.toString())
            coldHoldingTemp.setEnabled(false)
            // Stops the user from picking another time once the item is stored.
            dateTimeButton.setClickable(false)

        }
        else
        {
            // This branch only restyles the buttons and does not re-enable fields that the locked
            // branch disabled.
            markBtn.setBackgroundColor(requireContext().resources.getColor(R.color.theme_green))
            skipBtn.setBackgroundColor(requireContext().resources.getColor(R.color.theme_green))
            markBtn.setText("Mark Stored")
            skipBtn.setText("Skip Stored")
        }

    }

    override fun setupViews() {
        markBtn.setOnClickListener(View.OnClickListener {
            if(!isStored) {

                // A time is written only when the picker has a selection; otherwise
                // venueHoldingChillerTime keeps its previous value. The chosen Date is stored as
                // an ISO 8601 string.
                var date:Date?=dateTimeButton.selectedDateObj
                if(date!=null)
                    cateringItemsItem.venueHoldingChillerTime = DateFormatter.formatIso8601(date)
                // A blank field, or text that is not a number, leaves the saved reading unchanged
                // rather than clearing it.
                if(holderTemp.text.toString().toFloatOrNull() != null)
                cateringItemsItem.venueHoldingChillerTemp=holderTemp.text.toString().toFloat()
                 if(venueRegenerationTemp.text.toString().toFloatOrNull() != null)
                cateringItemsItem.functionVenueRegenarationTemp=venueRegenerationTemp.text.toString().toFloat()
                 if(freshCookingTemp.text.toString().toFloatOrNull() != null)
               cateringItemsItem.riceFreshCookingTemp=freshCookingTemp.text.toString().toFloat()
                 if(beforeServeTemp.text.toString().toFloatOrNull() != null)
               cateringItemsItem.hotHoldingTempBeforeService=beforeServeTemp.text.toString().toFloat()
                if(coldHoldingTemp.text.toString().toFloatOrNull() != null)
            cateringItemsItem.coldHoldingTemp=coldHoldingTemp.text.toString().toFloat()

                // Lowercase venuehold matches the check in setupObservers, so the next call sets
                // isStored to true and locks the form before the save.
                cateringItemsItem.status="venuehold"

                setupObservers()
                // When no listener is set, the container saves its cateringEventItem with 3
                // instead.
                childFragmentListener?.onChildUpdated() ?: (parentFragment as? KLCateringFoodStateContainerFragment)?.run { saveCateringItem(cateringEventItem, 3) }
            }
            else
                showError("Already stored")
        })

        skipBtn.setOnClickListener(View.OnClickListener {
            if(!isStored) {

                // Skip records no readings and no time; it only advances the status, so the item
                // counts as stored with whatever values it already had.
                cateringItemsItem.status="venuehold"

                setupObservers()
                childFragmentListener?.onChildUpdated() ?: (parentFragment as? KLCateringFoodStateContainerFragment)?.run { saveCateringItem(cateringEventItem, 3) }
            }
            else
                showError("Already stored")
        })
    }

    override fun setupListeners() {
    }
}
