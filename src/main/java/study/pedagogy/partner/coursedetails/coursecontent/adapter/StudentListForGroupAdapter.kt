/*
 * Backs a RecyclerView that lists students for a group. Each row can be ticked, and a single
 * placeholder row with an add button appears when nothing is listed. allStudents holds the full
 * set and searchableList holds the rows on screen. The setters and the add and remove methods
 * change one or both lists, then redraw. The filter rebuilds searchableList from allStudents by
 * name. Selection is read from the selectedItem map, keyed by account id as a string, and taps are
 * reported through onStudentClick.
 */
package study.pedagogy.partner.coursedetails.coursecontent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.empty_view_group_list.view.btnCreateGroupEmptyView
import kotlinx.android.synthetic.main.empty_view_group_list.view.mainLl
import kotlinx.android.synthetic.main.empty_view_group_list.view.txtCreateGroup
import kotlinx.android.synthetic.main.item_group_student.view.imgtick
import kotlinx.android.synthetic.main.item_group_student.view.lLtRoot
import kotlinx.android.synthetic.main.item_group_student.view.tv_mail
import kotlinx.android.synthetic.main.item_group_student.view.tv_name

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.StudentObj
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.visible

// View types: a student row, or the empty placeholder shown when no students are listed
private const val TYPE_NORMAL = 1
private const val TYPE_EMPTYVIEW = 3

class StudentListForGroupAdapter(
    val mContext: Context, private var allStudents: ArrayList<StudentObj> = ArrayList(),
    private val courseCount: Int = 0, private var selectedItem: HashMap<String, StudentObj>,
    private val onAddStudentClicked: (View) -> Unit,
    private val onStudentClick: (StudentObj, Boolean) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Full list copy for the shown rows; every filter pass rebuilds this from allStudents,
     * which holds the full set.
     */
    private var searchableList = ArrayList<StudentObj>(allStudents)
    var newAddedCount = 0

    /**
     * The shown rows get a copy, but allStudents keeps the caller's own list, so later addAll and
     * removeAll calls here also change that caller list.
     */
    fun setStudentGroupList(listStudent: ArrayList<StudentObj>) {
        searchableList = ArrayList(listStudent)
        allStudents = listStudent
        notifyDataSetChanged()
    }

    /**
     * Only swaps the map reference and does not redraw, so ticks follow the new map only as rows
     * are bound again.
     */
    fun setselectedList(listStudent: HashMap<String, StudentObj>) {
        selectedItem = listStudent
    }

    /**
     * Clears the map in place, so any caller holding the same map sees it emptied too.
     */
    fun clearSelectedList() {
        selectedItem.clear()
        notifyDataSetChanged()
    }

    fun addStudentGroupList(listStudent: ArrayList<StudentObj>) {
        // Adds only to the shown rows, so the next filter pass, which rebuilds from
        // allStudents, drops these entries.
        searchableList.addAll(0, listStudent)
        notifyDataSetChanged()
    }

    /**
     * Prepends to both lists, so unlike addStudentGroupList these entries survive the next filter
     * pass.
     */
    fun resetStudentGroupList(listStudent: ArrayList<StudentObj>) {
        searchableList.addAll(0, listStudent)
        allStudents.addAll(0, listStudent)
        notifyDataSetChanged()
    }

    /**
     * Matches entries by StudentObj equality in both lists, and also sets newAddedCount back to 0.
     */
    fun removeSelectedStudentGroupList(listStudent: ArrayList<StudentObj>) {
        searchableList.removeAll(listStudent)
        allStudents.removeAll(listStudent)
        newAddedCount = 0
        notifyDataSetChanged()
    }

    /**
     * Real row count, which is 0 when empty, while getItemCount reports 1 then for the
     * placeholder.
     */
    val groupList: Int
        get() = searchableList.size

    /**
     * Both layouts use the same bare ItemViewHolder, because binding looks views up through
     * synthetic accessors on itemView. Unknown types get the placeholder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> ItemViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_group_student,
                    viewGroup, false)
            )
            TYPE_EMPTYVIEW -> ItemViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.empty_view_group_list,
                    viewGroup, false)
            )
            else -> ItemViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.empty_view_group_list,
                    viewGroup, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_NORMAL -> {
                viewHolder.itemView.run {
                    // Reads the row from searchableList at the holder's adapter position. This
                    // matches position during a normal bind.
                    val item = searchableList[viewHolder.adapterPosition]
                    tv_name.text = "${nullSafe(item.firstname)} ${nullSafe(item.lastname)}"
                    tv_mail.text = nullSafe(item.email).toString()
                    // A row counts as selected when its account id string is a key in
                    // selectedItem.
                    if (selectedItem.containsKey(nullSafe(item.accountid).toString())) {
                        imgtick.visible()
                        lLtRoot.setBackgroundColor(resources.getColor(R.color.light_blue_color))
                    } else {
                        imgtick.visibility = View.INVISIBLE
                        lLtRoot.setBackgroundColor(resources.getColor(R.color.white))
                    }

                    // The listener does not edit selectedItem; it reports true to select or false
                    // to deselect and repaints the row at once. The next tap checks the map again,
                    // so the toggle flips only if the map was updated meanwhile.
                    setOnClickListener {
                        if (selectedItem.containsKey(nullSafe(item.accountid).toString())) {
                            onStudentClick(item, false)
                            imgtick.visibility = View.INVISIBLE
                            lLtRoot.setBackgroundColor(resources.getColor(R.color.white))
                        } else {
                            onStudentClick(item, true)
                            imgtick.visible()
                            lLtRoot.setBackgroundColor(resources.getColor(R.color.light_blue_color))
                        }
                    }
                }
            }
            TYPE_EMPTYVIEW -> {
                viewHolder.itemView.run {
                    txtCreateGroup.text = context.getString(R.string.str_selected_students)
                    btnCreateGroupEmptyView.text = context.getString(R.string.str_add_students)
                    mainLl.setBackgroundColor(resources.getColor(R.color.white))
                    // Passes the tapped button view to the callback.
                    btnCreateGroupEmptyView.setOnClickListener {
                        onAddStudentClicked(it)
                    }
                }
            }
        }
    }

    /**
     * Ignores position: with any rows every position is a student row, and with none the single
     * counted row is the placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            searchableList.isEmpty() -> TYPE_EMPTYVIEW
            else -> TYPE_NORMAL
        }
    }

    /**
     * Returns 1 for an empty list so that exactly one placeholder row is drawn. For example, 3
     * rows give 3 and 0 rows give 1.
     */
    override fun getItemCount(): Int {
        return when {
            !nullSafe(searchableList.isEmpty(), true) -> searchableList.size
            else -> 1
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {

                val filteredList = ArrayList<StudentObj>()

                // Always scans the full allStudents set, so narrowing then widening the query
                // brings back rows hidden earlier. The text matched is first name, a space, then
                // last name, for example "Ana Li".
                for (student in allStudents) {

                    if (nullSafe(containWithCase(student.firstname + " " + student.lastname,
                            constraint.toString(),
                            true))) {
                        filteredList.add(student)
                    }
                }

                // Filter calls performFiltering off the main thread, so the new list is only
                // handed over here and becomes the shown list in publishResults.
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            /**
             * Runs on the main thread and swaps in the filtered list. An empty result therefore
             * shows the placeholder row.
             */
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                searchableList = filterResults?.values as ArrayList<StudentObj>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the full list itself, not a copy.
     */
    val studentList: ArrayList<StudentObj>
        get() = allStudents

    /**
     * Returns the shown list itself, which may be a filtered subset.
     */
    val groupStudentList: ArrayList<StudentObj>
        get() = searchableList

    fun resetNewAddedCount() {
        newAddedCount = 0
    }

    class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

}
