/*
 * Records the final service temperature and time of one catering item and locks the form once the
 * item is serving. As in the holding step, bindViews reads the item from the parent container and
 * setupObservers derives isServing from the status, greying out the button and field. The Mark
 * handler writes the reading, sets the status to serving, reruns setupObservers and then saves
 * through the listener or the container. Unlike the holding step, the temperature here must be
 * entered.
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

class KLServingFragment : KLBaseFragment() {
    private lateinit var markBtn : Button
    private var childFragmentListener: ChildFragmentListener? = null
    private lateinit var cateringItemsItem: CateringItemsItem
    private lateinit var dateTimeButton:DateTimeButton
    /**
     * True only for status serving, so an item still at venuehold shows the active button.
     */
    private var isServing= false
    private lateinit var servingTemp:EditText

    companion object NewInstance {
        /**
         * The listener and item are held in fields set here, and the arguments bundle stays empty.
         * A rebuilt fragment takes the item and the save from its container.
         */
        fun newInstance(childFragmentListener: ChildFragmentListener, cateringItemsItem: CateringItemsItem): KLServingFragment {
            val args = Bundle()
            val fragment = KLServingFragment()
            fragment.childFragmentListener =childFragmentListener
            fragment.cateringItemsItem=cateringItemsItem
            fragment.arguments = args
            return fragment
            }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_serving
    }

    override fun bindViews(view: View) {
        // Hard cast: the fragment must sit inside a KLCateringFoodStateContainerFragment, and the
        // container's item replaces the one given to newInstance.
        cateringItemsItem = (parentFragment as KLCateringFoodStateContainerFragment).cateringItemsItem
       markBtn = view.findViewById<Button>(R.id.mark_served)
        dateTimeButton = view.findViewById<DateTimeButton>(R.id.fragment_custom_button_date_time_button)
        servingTemp=view.findViewById(R.id.serving_temp_edit_text)
        servingTemp.setHint("Service Temp. (\u00B0"+AppConfig.shortUnit+")")

    }

    override fun setupObservers() {
        // status must be non-null, or !! throws; the lowercase compare accepts any casing of
        // serving.
        isServing=(cateringItemsItem.status!!.lowercase(Locale.getDefault())=="serving")
        if(isServing)
        {
            markBtn.setBackgroundColor(requireContext().resources.getColor(R.color.gray))
            markBtn.setText("Served")
            if(cateringItemsItem.finalServiceTemp!=null)
                servingTemp.setText(cateringItemsItem.finalServiceTemp.toString())

             servingTemp.setEnabled(false)
            dateTimeButton.isClickable = false

        }
        else
        {
            markBtn.setBackgroundColor(requireContext().resources.getColor(R.color.theme_green))
            markBtn.setText("Mark Serving")
        }
    }

    override fun setupViews() {
       markBtn.setOnClickListener(View.OnClickListener {
           // A press after serving does nothing and shows no message.
           if(isServing)
               return@OnClickListener
           // Blank or non-numeric text, such as 12,5 with a comma, is rejected with an error and
           // nothing on the item changes.
           if(servingTemp.text.toString().toFloatOrNull() != null)
           {

               cateringItemsItem.finalServiceTemp=servingTemp.text.toString().toFloat()
               // The time is optional: without a selection, finalServingTime keeps its previous
               // value.
               var date:Date?=dateTimeButton.selectedDateObj
               if(date!=null)
                   cateringItemsItem.finalServingTime=DateFormatter.formatIso8601(date)
               cateringItemsItem.status = "serving"
               setupObservers()
               // When no listener is set, the container saves its cateringEventItem with 3
               // instead.
               childFragmentListener?.onChildUpdated() ?: (parentFragment as? KLCateringFoodStateContainerFragment)?.run { saveCateringItem(cateringEventItem, 3) }
           }
           else
               showError("Temperature is mandatory")
        })
    }

    override fun setupListeners() {

    }
}
