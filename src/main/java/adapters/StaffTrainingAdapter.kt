/*
 * Shows staff training records in a RecyclerView, with one inflated item row per record. The
 * adapter reads the public records list by position. Each view holder looks up its four text views
 * once, when it is created, and fills them in bind. Only non-null fields are written, and the safe
 * method category view is hidden when that field is null.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.support.DateFormatter
import com.daldadex.R
import com.daldadex.repository.responsemodels.StaffTrainingRecordModel

/**
 * records is a public var that both getItemCount and onBindViewHolder read by index, so a replaced
 * list only shows once the RecyclerView is told to rebind.
 */
class StaffTrainingAdapter(var records : List<StaffTrainingRecordModel>) :RecyclerView.Adapter<StaffTrainingAdapter.StaffTrainingViewHolder>() {

    override fun onBindViewHolder(holder: StaffTrainingViewHolder, position: Int) {
        holder.bind(records[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffTrainingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return  StaffTrainingViewHolder(inflater.inflate(R.layout.recycler_view_staff_training_item, parent, false))
    }

    override fun getItemCount(): Int {
        return records.count()
    }

    /**
     * Holds the row's TextViews, found once per inflated row, so each bind only sets text and
     * visibility.
     */
    class StaffTrainingViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        var safeMethodView: TextView = itemView.findViewById(R.id.recycler_view_staff_training_item_safe_method)
        var safeMethodCategoryView: TextView = itemView.findViewById(R.id.recycler_view_staff_training_item_safe_method_category)
        var employeeNameView: TextView = itemView.findViewById(R.id.recycler_view_staff_training_item_employee_name)
        var trainingDateView: TextView = itemView.findViewById(R.id.recycler_view_staff_training_item_date)

        fun bind(item : StaffTrainingRecordModel)
        {
            if(item.employeeName!=null)
            {
                employeeNameView.text = item.employeeName
            }
            if(item.trainingDate!=null)
            {
               // The stored ISO 8601 string is parsed first and then reformatted with an ordinal
               // day for display.
               val formatted = DateFormatter.parseIso8601(item?.trainingDate)
               trainingDateView.text =   DateFormatter.formatWithOrdinalDay(formatted)
            }
            if(item.safeMethod!=null)
            {
                safeMethodView.text = item.safeMethod
            }
            // Visibility is set in both branches, so a reused row that showed a category is hidden
            // again for a record that has none.
            if(item.safeMethodCategory!=null)
            {
                safeMethodCategoryView.text = item.safeMethodCategory
                safeMethodCategoryView.isVisible=true
            }
            else{
                safeMethodCategoryView.isVisible=false
            }
        }
    }

}
