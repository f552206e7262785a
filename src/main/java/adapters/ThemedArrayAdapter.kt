/*
 * Restyles the stock ArrayAdapter rows with the theme green colour, a font from the app's
 * dependency provider and centred text. Both methods cast the inflated row to TextView, so the
 * layout id passed in must produce one.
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

class ThemedArrayAdapter<T>(context: Context, id: Int, items: List<T>) : ArrayAdapter<T>(context, id, items) {
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.theme_green))
        // Drop-down rows get 10 px of vertical padding, and the closed view gets 5 px.
        view.setPadding(5, 10, 5, 10)
        view.typeface = DaldaDex.appDependenciesProvider.provideFontWorkSansRegular()
        view.gravity = Gravity.CENTER
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.theme_green))
        view.setPadding(5, 5, 5, 5)
        view.typeface = DaldaDex.appDependenciesProvider.provideFontWorkSansRegular()
        view.gravity = Gravity.CENTER
        return view
    }
}
