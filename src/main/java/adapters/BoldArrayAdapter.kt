/*
 * Array adapter for spinner-style lists that shows each row as a TextView with black text. The
 * closed view uses the Montserrat regular font from the app's dependency provider. Dropdown rows
 * get a white background, larger text, and bold weight for the first boldUpTo positions.
 */
package adapters

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.daldadex.DaldaDex
import com.daldadex.R

class BoldArrayAdapter<T>(private val context: Context, resource: Int, val items:List<T>, private val boldUpTo: Int) : ArrayAdapter<T>(context, resource, items) {

    override fun getCount(): Int {
        return items.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.black_text_colour))
        view.textSize = 16F
        view.setBackgroundColor(context.resources.getColor(R.color.white))
        view.setPadding(10,20,5,20)
        // Rows before boldUpTo are bold and the rest are normal, so boldUpTo 2 makes positions 0
        // and 1 bold and 2 onward normal. The else branch matters because a recycled convertView
        // may still be bold from an earlier position.
        if(position < boldUpTo) {
           view.setTypeface(null, Typeface.BOLD)
        } else {
            view.setTypeface(null, Typeface.NORMAL)
        }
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
