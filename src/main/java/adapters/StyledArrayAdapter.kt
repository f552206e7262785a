/*
 * Array-backed adapter that keeps ArrayAdapter's view creation and text binding but restyles the
 * resulting TextViews. The collapsed view gets black text, padding of 5 on every side and the
 * Montserrat Regular font from the app dependencies provider. Each drop-down row gets black 16sp
 * text on white, with more vertical padding.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.daldadex.DaldaDex
import com.daldadex.R

class StyledArrayAdapter<T>(val mContext: Context,
                            resource: Int,
                            var items: List<T>) : ArrayAdapter<T>(mContext, resource, items) {

    /**
     * The count comes from the items list held here, not from ArrayAdapter's own count.
     */
    override fun getCount(): Int {
        return items.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast needs resource to be a layout whose root is a TextView, which ArrayAdapter
        // fills with the item's toString text.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(mContext.resources.getColor(R.color.black_text_colour))
        view.textSize = 16F
        view.setBackgroundColor(mContext.resources.getColor(R.color.white))
        view.setPadding(10,20,5,20)
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(mContext.resources.getColor(R.color.black_text_colour))
        view.setPadding(5,5,5,5)
        view.typeface = DaldaDex.appDependenciesProvider.provideFontMontserratRegular()
        return view
    }

}
