/*
 * Shows a list of AddressFindData entries, one row per item, and passes the item of a tapped row
 * to an AddressSelectionListener. The adapter inflates each row and hands the listener to its
 * holder. bind stores the current item, so the click handler set once in init reports whichever
 * item the holder shows now.
 */
package app.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daldadex.R
import com.daldadex.repository.responsemodels.fetchify.AddressFindData

class AddressAdapter(
    private val address: List<AddressFindData>,
    private var listener: AddressSelectionListener)
    : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        val view = inflater.inflate(R.layout.recycler_address_find_item, parent, false)

        return AddressViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.bind(address[position])
    }

    override fun getItemCount(): Int = address.size

    class AddressViewHolder(itemView: View,
                            private val listener: AddressSelectionListener)
        : RecyclerView.ViewHolder(itemView) {

        private val labelView: TextView = itemView.findViewById(R.id.address_label)
        private var address: AddressFindData? = null

        init {
            itemView.setOnClickListener(this::handleClick)
        }

        /**
         * This relies on bind having run first, because it reads the stored item.
         */
        private fun handleClick(view: View) {
            listener.onAddressSelected(address!!)
        }

        fun bind(item: AddressFindData) {
            address = item

            // With labels ["A", "B"] the row shows "B"; with just ["A"] it shows "A".
            if (item.labels.count() > 1) {
                labelView.text = item.labels[1]
            } else {
                labelView.text = item.labels[0]
            }
        }

    }

}
