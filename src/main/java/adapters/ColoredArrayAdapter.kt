/*
 * Styles every row of a string ArrayAdapter with the black text colour resource and the Montserrat
 * regular font from DaldaDex.appDependenciesProvider; the closed view and the drop-down rows
 * differ only in their padding.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.daldadex.DaldaDex
import com.daldadex.R

class ColoredArrayAdapter (private val mContext: Context, viewId: Int, objects: Array<String>) :
    ArrayAdapter<String>(mContext, viewId, objects) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast assumes the layout given as viewId yields a TextView. Padding values are raw
        // pixels, with 10 above and below for drop-down rows.
        val view = (super.getDropDownView(position, convertView, parent) as TextView).apply {
            setTextColor(mContext.resources.getColor(R.color.black_text_colour))
            setPadding(5, 10, 5, 10)
            setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular())
        }
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (super.getView(position, convertView, parent) as TextView).apply {
            setTextColor(mContext.resources.getColor(R.color.black_text_colour))
            // The closed view uses a tighter 5-pixel padding on every side.
            setPadding(5, 5, 5, 5)
            setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular())

        }
    }
}
