/*
 * Spinner adapter for a mutable list of strings that centres the text in both the closed view and
 * the dropdown rows, with black text and the Montserrat regular font. Dropdown rows also get a
 * white background and wider padding.
 */
package adapters

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.daldadex.DaldaDex
import com.daldadex.R

class CenteredStringAdapter(private val context: Context, resource: Int, objects: MutableList<String>) :
    ArrayAdapter<String>(context, resource, objects) {
    /**
     * Every style is set again on each call, so a recycled convertView always ends up centred,
     * white and in the same font, whatever state it had before.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.black_text_colour))
        view.setBackgroundColor(context.resources.getColor(R.color.white))
        view.setPadding(12,10,12,10)
        view.gravity =  Gravity.CENTER
        view.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular())
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.black_text_colour))

        view.setPadding(5,5,5,5)
        view.gravity =  Gravity.CENTER
        view.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular())
        return view
    }
}
