/*
 * Spinner adapter over a string array that offers every entry except the final one. Rows get black
 * text and the Montserrat regular font, and dropdown rows also get a white background and larger
 * text.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.daldadex.DaldaDex
import com.daldadex.R

class HideLastStringAdapter(
    private val context: Context, resource: Int,
    objects: Array<String>
) : ArrayAdapter<String>(context, resource, objects) {
    /**
     * The count is one less than the array length, so the final entry is never offered as a row;
     * an array of four strings yields positions 0 to 2.
     */
    override fun getCount(): Int {
        return super.getCount() - 1
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.black_text_colour))
        view.textSize = 16F
        view.setBackgroundColor(context.resources.getColor(R.color.white))
        view.setPadding(10,20,5,20)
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
