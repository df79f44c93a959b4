/*
 * Read-only list of schedule groups for the review step. Each position is one group row showing
 * its name and its start and end times in local time, with no header, empty row or click handling.
 */
package study.pedagogy.partner.createtest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.ScheduleGroup
import study.pedagogy.partner.util.DateTimeUtil

class ScheduleListReviewTestAdapter(
    private var listItems: ArrayList<ScheduleGroup> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaces the list and redraws every row. Unlike ScheduleListAdapter, index 0 is a normal
     * group row, so no placeholder is expected.
     */
    fun setListItems(listItems : ArrayList<ScheduleGroup>){
        this.listItems = listItems
        notifyDataSetChanged()
    }
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_test_schedule_review_test, parent, false)
        return ItemViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = listItems[holder.adapterPosition]
        holder.itemView.run {
            findViewById<MaterialTextView>(R.id.txtGroupName).text = model.groupName
            // Uses the same UTC-to-local conversion and date pattern as the editable schedule
            // list.
            findViewById<MaterialTextView>(R.id.txtStartDate).text = "Starts on ${DateTimeUtil.formatUTCDateToLocal(model.startTime,"dd-MMM-yyyy 'at' hh:mm aa")}"
            findViewById<MaterialTextView>(R.id.txtEndDate).text = "Ends on ${DateTimeUtil.formatUTCDateToLocal(model.endTime,"dd-MMM-yyyy 'at' hh:mm aa")}"
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }
}
