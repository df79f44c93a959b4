/*
 * Shows schedule groups in a RecyclerView, with a header row that carries an add button, or a
 * single empty-state row when there are no groups. The backing list keeps a blank ScheduleGroup at
 * index 0 as the header placeholder. addScheduleGroupList inserts that placeholder when the list
 * starts empty, and removeItemAt clears the list once only the placeholder is left. getItemCount
 * and getItemViewType both read this list, so the row count and the view types stay in step. Row
 * taps and the edit and delete buttons pass the bound ScheduleGroup to the constructor callbacks,
 * and delete also drops the row here.
 */
package study.pedagogy.partner.createtest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.ScheduleGroup
import study.pedagogy.partner.createtest.adapter.SectionListAdapter.Companion.EMPTY_VIEW
import study.pedagogy.partner.createtest.adapter.SectionListAdapter.Companion.HEADER_VIEW
import study.pedagogy.partner.createtest.adapter.SectionListAdapter.Companion.ITEM_LIST
import study.pedagogy.partner.util.DateTimeUtil
import study.pedagogy.partner.util.nullSafe

/**
 * Lists schedule groups. A non-empty list shows a header row with the add button at position 0 and
 * group rows after it. An empty list shows one empty-state row instead. View types, shared with
 * SectionListAdapter: ITEM_LIST group row, HEADER_VIEW header, EMPTY_VIEW empty state.
 */
class ScheduleListAdapter(
    private var listItems: ArrayList<ScheduleGroup> = arrayListOf(),
    private val onAddScheduleClicked: (View) -> Unit,
    private val onItemClick: (ScheduleGroup) -> Unit,
    private val onEditGroupClicked: (ScheduleGroup) -> Unit,
    private val onDeleteGroupClicked: (ScheduleGroup) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaces the list and redraws everything. With a non-empty list, index 0 is always drawn as
     * the header and never as a group, so the list passed in should start with a placeholder like
     * the one addScheduleGroupList inserts.
     */
    fun setListItems(listItems : ArrayList<ScheduleGroup>){
        this.listItems = listItems
        notifyDataSetChanged()
    }
    fun addScheduleGroupList(scheduleGroupList: ArrayList<ScheduleGroup>){
        // Taken before the placeholder is added. For an empty list row 0 turns from the empty view
        // into the header, so the whole list is refreshed.
        val lastPos = listItems.size
        // The first entry acts as the header row
        if (listItems.size == 0){
            listItems.add(ScheduleGroup())
        }
        listItems.addAll(scheduleGroupList)
        // Example: with two groups after the header the size is 3, and adding two more makes it 5,
        // so rows 3 and 4 are reported as inserted.
        if (lastPos == 0) notifyDataSetChanged() else notifyItemRangeInserted(lastPos,listItems.size - lastPos)
    }
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
    /**
     * pos counts the header placeholder at index 0, so group rows start at 1.
     */
    fun removeItemAt(pos : Int){
        listItems.removeAt(pos)
        // Only the header is left, so show the empty view
        if (listItems.size == 1) {
            listItems.clear()
            notifyDataSetChanged()
        }else{
            notifyItemRemoved(pos)
            // Rebinds the rows from pos on, so their delete handlers pick up the shifted
            // positions.
            notifyItemRangeChanged(pos,itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than header or empty gets the group row layout.
        return when(viewType){
            HEADER_VIEW ->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_view_create_test_question_list, parent, false)
                ItemViewHolder(view)
            }
            EMPTY_VIEW ->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_view_create_test_question_list, parent, false)
                ItemViewHolder(view)
            }
            else ->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_schedule_create_test, parent, false)
                ItemViewHolder(view)

            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view =  holder.itemView
        when(getItemViewType(position)){
            ITEM_LIST ->{
                // adapterPosition is the holder's current place in the adapter, which matches
                // position right after a bind.
                val model = listItems[holder.adapterPosition]
                holder.itemView.run {
                    findViewById<MaterialTextView>(R.id.txtGroupName).text = model.groupName
                    findViewById<MaterialTextView>(R.id.txtStartDate).text = "Starts on ${DateTimeUtil.formatUTCDateToLocal(model.startTime,"dd-MMM-yyyy 'at' hh:mm aa")}"
                    findViewById<MaterialTextView>(R.id.txtEndDate).text = "Ends on ${DateTimeUtil.formatUTCDateToLocal(model.endTime,"dd-MMM-yyyy 'at' hh:mm aa")}"
                    setOnClickListener {
                        onItemClick(model)
                    }
                    findViewById<AppCompatImageButton>(R.id.imgEdit).setOnClickListener {
                        onEditGroupClicked(model)
                    }
                    // Reports the group to the caller first, then removes its row here without
                    // waiting for the caller.
                    findViewById<AppCompatImageButton>(R.id.imgDelete).setOnClickListener {
                        onDeleteGroupClicked(model)
                        removeItemAt(position)
                    }

                }
            }
            HEADER_VIEW ->{
                // The header layout is shared with the question list, so the button text is set to
                // the schedule label on each bind.
                view.findViewById<MaterialButton>(R.id.btnAddSectionHeaderView).text = view.context.getString(R.string.btn_add_schedule)
                view.findViewById<MaterialButton>(R.id.btnAddSectionHeaderView).setOnClickListener {
                    onAddScheduleClicked(it)
                }
            }
            EMPTY_VIEW ->{
                view.findViewById<MaterialTextView>(R.id.txtAddYourFirstSection).text = view.context.getString(R.string.msg_empty_schedule_list)
                view.findViewById<MaterialButton>(R.id.btnAddSectionEmptyView).text = view.context.getString(R.string.btn_add_schedule)
                view.findViewById<MaterialButton>(R.id.btnAddSectionEmptyView).setOnClickListener {
                    onAddScheduleClicked(it)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row, the empty-state view. Otherwise the count is the
        // list size with the placeholder included, so a placeholder plus 3 groups gives 4 rows.
        return if (listItems.isEmpty().nullSafe(true))1 else listItems.size.nullSafe()
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header only when the list holds something. With an empty list, the
        // single row is the empty view.
        return if (listItems.isNullOrEmpty()){
            EMPTY_VIEW
        } else{
            if (position == 0 )HEADER_VIEW else ITEM_LIST
        }
    }
}
