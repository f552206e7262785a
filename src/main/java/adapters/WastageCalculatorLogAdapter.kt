/*
 * Lists wastage calculator log entries in a RecyclerView and lets them be searched by text. The
 * constructor's full list is kept as given. filteredLogs holds what is currently shown and starts
 * as that full list. performFiltering builds a list of entries whose name or SKU contains the
 * query, ignoring case, and publishResults swaps that list into filteredLogs and redraws. Each row
 * shows the name with its SKU, the amount and quantity, the reason, the entry time and the wastage
 * date, and its delete icon passes the row's model to itemSelectedListener.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.support.AppConfig
import app.support.DateFormatter
import com.daldadex.R
import com.daldadex.component.viewmodel.WastageCalculatorLogModel
import listeners.CtatListener
import java.util.Locale

/**
 * itemSelectedListener receives the bound model when a row's delete icon is tapped; the adapter
 * itself removes nothing.
 */
class WastageCalculatorLogAdapter(private val wastageLogs : List<WastageCalculatorLogModel>,
                         var itemSelectedListener : CtatListener<WastageCalculatorLogModel>) : Filterable, RecyclerView.Adapter<WastageCalculatorLogAdapter.WastageLogViewHolder>() {

    /**
     * Starts as the same list reference as wastageLogs; counting and binding by position read this
     * field, not wastageLogs.
     */
    private var filteredLogs = wastageLogs;

    /**
     * Declared inner so that bind can reach the adapter's itemSelectedListener.
     */
    inner class WastageLogViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        val nameView : TextView ;
        val entryDateView : TextView ;
        val amountView : TextView ;
        val wastageDateView : TextView ;
        val reasonView : TextView;
        val deleteButton : ImageView ;

        init {

            nameView = itemView.findViewById(R.id.name)
            entryDateView = itemView.findViewById(R.id.date)
            amountView = itemView.findViewById(R.id.amount_value)
            wastageDateView = itemView.findViewById(R.id.quantity_value)
            reasonView = itemView.findViewById(R.id.reason_value)
            deleteButton = itemView.findViewById(R.id.delete)
        }


        fun bind(item: WastageCalculatorLogModel) {


            // The SKU is appended only when it is non-null and non-empty; for example, name Flour
            // with SKU F12 shows "Flour ( SKU : F12 )".
            nameView.text = if(item.sku!=null && item.sku!="")  item.itemName +" ( SKU : "+ item.sku +" )"   else  item.itemName
            reasonView.text = "Reason - " + (item.reason ?: "-")

            // "NA" only when no amount is recorded
            val amountDetail = "Amount - " + if(item.amount == null && !((item.amount ?: 0f) > 0f)) "NA"  else item.amount
            var fullAmountDetail  = amountDetail
            var quantityLabel : String = AppConfig.getQuantityLabel()
            // The weight label is used only when unitType is exactly "GRAMS"; any other value,
            // including null, keeps the quantity label.
            if(item.unitType == "GRAMS") quantityLabel = AppConfig.getWeightLabel()
            // A quantity line goes under the amount only for a positive quantity; a null, zero or
            // negative quantity leaves just the amount line. For amount 2.5 and quantity 3.0 the
            // text is "Amount - 2.5", then a newline, then the label followed by " - 3.0".
            if((item.quantity ?: 0.0) > 0.0) {


                if(fullAmountDetail != "") fullAmountDetail  = fullAmountDetail + "\n" + quantityLabel + " - " + item.quantity
                else  fullAmountDetail  = "\n" + quantityLabel + " - " + item.quantity



            }
            amountView.text = fullAmountDetail
            if(item.reason !=null) reasonView.text = "Reason - " + item.reason
            // A null or empty entry time shows "- -"; otherwise the ISO 8601 value is parsed and
            // shown as a date and time.
            entryDateView.text = if(item.entryTime.isNullOrEmpty()) "- -" else  DateFormatter.formatDateTime(DateFormatter.parseIso8601(item.entryTime))
            // With no wastage date, the label is still shown, with nothing after it.
            wastageDateView.text = if (item.wastageDate.isNullOrEmpty()) "Wastage Date - " else "Wastage Date - " + DateFormatter.formatIsoToDisplay(item.wastageDate)
            // The listener is set again on every bind, so a reused row reports the item it
            // currently shows.
            deleteButton.setOnClickListener {
                itemSelectedListener.onClick(item)
            }

        }

    }

    override fun onBindViewHolder(holder: WastageLogViewHolder, position: Int) {
        holder.bind(filteredLogs[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WastageLogViewHolder {
        val inflator = LayoutInflater.from(parent.context);
        return  WastageLogViewHolder(inflator.inflate(R.layout.recycler_view_wastage_calculator_item, parent, false));
    }

    override fun getItemCount(): Int {
        return filteredLogs.count();
    }

    override fun getFilter(): Filter {
        return object : Filter(){
            /**
             * Both sides are lowercased with the default locale, and a null name or SKU never
             * matches. An empty constraint returns the full list unchanged.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charsString : String = constraint.toString()
                val result : List<WastageCalculatorLogModel>
                if(charsString.isEmpty()){
                    result = wastageLogs;
                }else{
                    val filterdList: ArrayList<WastageCalculatorLogModel> = ArrayList()
                    // Example: query "fl" keeps an entry named "Flour" and also one whose SKU is
                    // "FL-1".
                    wastageLogs.forEach { Item ->
                        if(Item.itemName?.lowercase(Locale.getDefault())?.let { it.contains(charsString.lowercase(Locale.getDefault())) } == true ||
                            Item.sku?.lowercase(Locale.getDefault())?.let { it.contains(charsString.lowercase(Locale.getDefault())) } == true){
                            filterdList.add(Item)
                        }
                    }
                    result = filterdList
                }
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            /**
             * Runs after performFiltering. notifyDataSetChanged redraws every row because the new
             * list is not compared with the old one.
             */
            override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
                filteredLogs = filterResults.values as ArrayList<WastageCalculatorLogModel>
                notifyDataSetChanged()
            }
        }
    }

}
