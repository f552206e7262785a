/*
 * Spinner adapter for supplier response models, showing rows in black Montserrat regular text,
 * with tighter padding in the closed view than in the dropdown.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.daldadex.DaldaDex
import com.daldadex.R
import com.daldadex.customui.apiresponsemodels.SupplierResponseModel

class SupplierArrayAdapter(private val context: Context, resource: Int, objects: List<SupplierResponseModel>) : ArrayAdapter<SupplierResponseModel>(context, resource, objects) {

    /**
     * With two or more suppliers the last one is left out of the rows, so five suppliers show
     * four. A list of one still shows that single supplier, and an empty list shows none.
     */
    override fun getCount(): Int {
        return if(super.getCount() >= 2) {
            super.getCount() - 1
        } else {
            super.getCount()
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The row text comes from ArrayAdapter's default binding, which is each model's
        // toString().
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.black_text_colour))
        view.setPadding(5,10,5,10)
        view.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular())
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.black_text_colour))
        view.setPadding(5,5,5,5)
        view.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular())
        return view
    }
}
