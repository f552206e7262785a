/*
 * Shows navigation menu items in a list, each row with the item's title and an icon that Picasso
 * loads from the item's URL.
 */
package app.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.survey.NavigationCustomMenuItem as NavigationMenuItem
import com.daldadex.R
import com.squareup.picasso.Picasso

class MenuItemAdapter(
        private val context: Context,
        private val menuItems : List<NavigationMenuItem>):
        ArrayAdapter<NavigationMenuItem>(context, 0, menuItems) {

    override fun getCount(): Int = menuItems.size

    /**
     * Inflates a fresh row on every call and ignores convertView, so rows are never reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = LayoutInflater.from(context)
            .inflate(R.layout.custom_menu_list_view_item, null).also {
                view -> val mIcon    = view.findViewById<ImageView>(R.id.recycler_view_add_an_entry_item_icon)
                val mLabel           = view.findViewById<TextView> (R.id.recycler_view_add_an_entry_item_label)
                val menuItem         = menuItems[position]
                val label            = menuItem.title
                val url              = menuItem.icon

                // A null or empty URL skips loading, leaving the icon as the layout defines it.
                if (url != null && url != "") {
                    Picasso.get().load(url).into(mIcon)
                }
                mLabel.text = label
            }
}
