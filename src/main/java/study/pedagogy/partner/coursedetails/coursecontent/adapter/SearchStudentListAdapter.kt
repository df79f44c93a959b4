/*
 * Shows a searchable list of students in a RecyclerView and lets the user toggle each one's
 * selection. Rows are bound from searchableList, a filtered copy of allStudents. The Filter
 * searches allStudents by first and last name and swaps its result into searchableList. Selection
 * lives in the selectedItem map, keyed by the account id as a string; the adapter only reads it to
 * draw the tick and background, and reports taps through onStudentClick. The caller must therefore
 * update the map for later rebinds to keep a change. When searchableList is empty, a single
 * placeholder row is shown instead.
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
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.StudentObj
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.visible

/**
 * Takes the full student list, the caller's map of selected students keyed by account id, and
 * onStudentClick, which receives a student and whether the tap selects (true) or deselects (false)
 * it.
 */
class SearchStudentListAdapter(
    val mContext: Context,
    private var allStudents: ArrayList<StudentObj> = arrayListOf(),
    private var selectedItem:HashMap<String,StudentObj>,
    private val courseCount: Int = 0,
    private val onAddStudentClicked: (view:View) -> Unit,
    private val onStudentClick: (obj:StudentObj,isItemSelected:Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows are bound from this filtered copy, while allStudents stays the full list that the
     * filter searches.
     */
    private var searchableList: ArrayList<StudentObj> = ArrayList(allStudents)

    // refresh adapter list
    @SuppressLint("LongLogTag")
    fun setStudentGroupList(listStudent: ArrayList<StudentObj>) {
        // A copy is taken, so the rows shown and the full list that the filter searches stay
        // apart.
        this.searchableList = ArrayList(listStudent)
        // allStudents keeps a reference to the caller's list itself, so later filtering searches
        // whatever that list holds.
        this.allStudents = listStudent
        // A full refresh is used because both the row count and the content of every row may
        // change.
        notifyDataSetChanged()
    }

    @SuppressLint("LongLogTag")
    fun setselectedList(listStudent: HashMap<String,StudentObj>) {
        // Only the map reference is replaced; rows already on screen keep their tick and
        // background until they are bound again.
        this.selectedItem = listStudent
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Type 1 inflates a student row; type 3 and any other type inflate the shared empty-list
     * layout, and both use the same plain holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_group_student, viewGroup, false)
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

    @SuppressLint("SetTextI18n", "LongLogTag")
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (getItemViewType(position)) {
            1 -> {
                val itemView = viewHolder.itemView
                // The holder's current adapter position indexes searchableList, which is non-empty
                // here because type 1 is returned only for a non-empty list.
                val obj = searchableList[viewHolder.adapterPosition]
                itemView.findViewById<MaterialTextView>(R.id.tv_name).text =
                    obj.firstname.nullSafe() + " " + obj.lastname.nullSafe()
                itemView.findViewById<MaterialTextView>(R.id.tv_mail).text =
                    obj.email.nullSafe()

                /* restore the selection state when the view is rebound */
                if(selectedItem.containsKey(obj.accountid.nullSafe().toString())){
                    itemView.findViewById<ImageView>(R.id.imgtick).visible()
                    itemView.findViewById<LinearLayout>(R.id.lLtRoot).setBackgroundColor(itemView.resources.getColor(R.color.light_blue_color))
                }else
                {
                    // Both branches set the tick and the background because a recycled holder may
                    // still show the previous student's selected look.
                    itemView.findViewById<ImageView>(R.id.imgtick).visibility = View.INVISIBLE
                    itemView.findViewById<LinearLayout>(R.id.lLtRoot).setBackgroundColor(itemView.resources.getColor(R.color.white))

                }

                // A tap reads the map's state at click time, reports the opposite state to
                // onStudentClick and redraws the row at once, without changing the map itself;
                // e.g. a student whose account id is already a key is reported with false and
                // turns white.
                itemView.setOnClickListener {
                    if(selectedItem.containsKey(obj.accountid.nullSafe().toString())){
                        onStudentClick(obj,false)
                        itemView.findViewById<ImageView>(R.id.imgtick).visibility = View.INVISIBLE
                        itemView.findViewById<LinearLayout>(R.id.lLtRoot).setBackgroundColor(itemView.resources.getColor(R.color.white))
                    }else
                    {   onStudentClick(obj,true)
                        itemView.findViewById<ImageView>(R.id.imgtick).visible()
                        itemView.findViewById<LinearLayout>(R.id.lLtRoot).setBackgroundColor(itemView.resources.getColor(R.color.light_blue_color))

                    }
                }

            }
            3 -> {
                val itemView = viewHolder.itemView
                // The empty view shows the no-records text on white and hides its create button.
                itemView.findViewById<MaterialTextView>(R.id.txtCreateGroup).text =
                    itemView.context.getString(R.string.src_no_records_available)
                itemView.findViewById<LinearLayout>(R.id.mainLl)
                    .setBackgroundColor(itemView.resources.getColor(R.color.white))
                itemView.findViewById<MaterialButton>(R.id.btnCreateGroupEmptyView)
                    .visibility = View.GONE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        when {
            // Every position maps to the same type, so the list is either all student rows or the
            // single placeholder.
            searchableList.isEmpty() -> {
                return 3
            }
            else -> return 1
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one item so that the placeholder gets bound: 0 students give
        // 1 row of type 3, and 4 students give 4 rows of type 1.
        return if (searchableList.isEmpty().nullSafe(true)) 1 else searchableList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            @SuppressLint("DefaultLocale")
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A student is kept when its first name or its last name matches the query through
                // containWithCase. Each pass starts again from allStudents, so widening the query
                // brings back students that an earlier pass hid.
                val list = allStudents.filter {
                    (it.firstname?.containWithCase(
                        constraint.toString(),
                        true
                    ).nullSafe() || it.lastname?.containWithCase(
                        constraint.toString(),
                        true
                    ).nullSafe()
                            )
                }
                // A new list is handed over as the results; the shown one is left to the main thread.
                val filterResults = FilterResults()
                filterResults.values = ArrayList(list)
                return filterResults
            }

            @SuppressLint("LongLogTag")
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // The shown rows are swapped on the main thread, where the RecyclerView reads them.
                searchableList = results.values as ArrayList<StudentObj>
                notifyDataSetChanged()
            }

        }
    }


}
