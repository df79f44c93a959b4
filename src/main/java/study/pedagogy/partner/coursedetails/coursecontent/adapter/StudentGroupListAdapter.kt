/*
 * Lists course groups in a RecyclerView with a search by group name, a popup menu on each row for
 * edit and remove, and a placeholder with a create button when no row is shown. Rows are bound
 * from searchableList, a copy of allGroups. setStudentGroupList resets both lists, the Filter
 * narrows searchableList, and deleteFromGroupList removes an index from both. The remove menu item
 * only hands the group and its position to onPopupMenuItemRemoveClick, so a removal appears only
 * once deleteFromGroupList is called.
 */
package study.pedagogy.partner.coursedetails.coursecontent.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe

/**
 * onCreateGroupClicked receives the placeholder button's view, onPopupMenuItemRemoveClick the
 * group and its current position, and onPopupMenuItemEditClick the group alone.
 */
class StudentGroupListAdapter(
    val mContext: Context,
    private var allGroups: ArrayList<Group> = arrayListOf(),
    private val courseCount: Int = 0,
    private val onCreateGroupClicked: (view:View) -> Unit,
    private val onPopupMenuItemRemoveClick: (group:Group,position:Int) -> Unit,
    private val onPopupMenuItemEditClick: (group:Group) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows are bound from this filtered copy, while allGroups stays the full list that the
     * filter searches.
     */
    private var searchableList: ArrayList<Group> = ArrayList(allGroups)



    @SuppressLint("LongLogTag")
    fun setStudentGroupList(listStudent: ArrayList<Group>) {
        // A copy is taken, so removals from the shown rows and the full list stay apart.
        this.searchableList = ArrayList(listStudent)
        // allGroups keeps a reference to the caller's list itself, so deleteFromGroupList also
        // removes from that list.
        this.allGroups = listStudent
        notifyDataSetChanged()
    }
    @SuppressLint("LongLogTag")
    fun deleteFromGroupList(pos:Int) {
        // The entry at pos is removed from the shown rows, and the element at the same index from
        // allGroups, before every row is rebound; when the last group goes, the count becomes 1
        // and the placeholder appears.
        this.searchableList.removeAt(pos)
        this.allGroups.removeAt(pos)
        notifyDataSetChanged()
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Type 1 inflates a group row; type 3 and any other type inflate the empty-list layout into
     * the same plain holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_group, viewGroup, false)
                holder = ItemViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.empty_view_group_list, viewGroup, false)
                holder = ItemViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.empty_view_group_list, viewGroup, false)
                holder = ItemViewHolder(view)
            }
        }
        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (getItemViewType(position)) {
            1 -> {
                val itemView = viewHolder.itemView
                // searchableList is non-empty whenever type 1 is bound, so the holder's current
                // position indexes it.
                val group = searchableList[viewHolder.adapterPosition]
                itemView.findViewById<MaterialTextView>(R.id.tv_group_name).text =
                    group.groupName.nullSafe()
                // The count shows the size of studentMappingTbl, so a table with three mappings
                // reads "3 Students"; a missing table goes through nullSafe.
                itemView.findViewById<MaterialTextView>(R.id.tv_count).text =
                    group.studentMappingTbl?.size.nullSafe().toString() + " "+"Students"
                // Deleted groups show the deleted label and lose the menu button, and other groups
                // the reverse; both branches run because holders are recycled between groups.
                if (group.deleted == true){
                    itemView.findViewById<MaterialTextView>(R.id.tv_deleted).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_more).visibility = View.GONE
                }
                else{
                    itemView.findViewById<MaterialTextView>(R.id.tv_deleted).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
                }
                // The menu is built on every tap, anchored to the more button.
                itemView.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
                        val menu = PopupMenu(itemView.context, itemView.findViewById(R.id.iv_more))
                        menu.inflate(R.menu.list_menu)
                        // Returning true marks the pick as handled; ids other than remove and edit
                        // return false.
                        menu.setOnMenuItemClickListener { item ->
                            when (item.itemId) {
                                R.id.mnremove -> {
                                    // adapterPosition is read when the item is picked, so it gives
                                    // the row's position in searchableList at that moment.
                                    onPopupMenuItemRemoveClick(group,viewHolder.adapterPosition)
                                    true
                                }
                                R.id.mnedit -> {
                                    onPopupMenuItemEditClick(group)
                                    true
                                }
                                else -> false
                            }
                        }
                        menu.show()

                }

            }
            3 -> {
                val itemView = viewHolder.itemView
                // The placeholder invites the user to create a group and forwards the clicked
                // button view to onCreateGroupClicked.
                itemView.findViewById<MaterialTextView>(R.id.txtCreateGroup).text =
                itemView.context.getString(R.string.str_students_creating_groups)
                itemView.findViewById<MaterialButton>(R.id.btnCreateGroupEmptyView).text =
                    itemView.context.getString(R.string.str_create)
                itemView.findViewById<MaterialButton>(R.id.btnCreateGroupEmptyView)
                    .setOnClickListener {
                        onCreateGroupClicked(it)
                    }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        when {
            // Every position maps to one type, so the list is either all group rows or one
            // placeholder.
            searchableList.isEmpty() -> {
                return 3
            }
            else -> return 1
        }
    }

    override fun getItemCount(): Int {
        // 0 groups give 1 placeholder row; 6 groups give 6 group rows.
        return if (searchableList.isEmpty().nullSafe(true)) 1 else searchableList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            @SuppressLint("DefaultLocale")
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Only groupName is matched, through containWithCase. Each pass starts from
                // allGroups, so clearing the query restores every group still held there.
                val list = allGroups.filter {
                    (it.groupName?.containWithCase(
                        constraint.toString(),
                        true
                    ).nullSafe())
                }
                // A new list is handed over as the results; the shown one is left to the main thread.
                val filterResults = FilterResults()
                filterResults.values = ArrayList(list)
                return filterResults
            }

            @SuppressLint("LongLogTag")
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // The shown rows are swapped on the main thread, where the RecyclerView reads them.
                searchableList = results.values as ArrayList<Group>
                notifyDataSetChanged()
            }

        }
    }


}
