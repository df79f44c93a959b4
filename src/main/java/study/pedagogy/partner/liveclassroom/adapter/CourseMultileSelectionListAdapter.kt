/*
 * Shows a searchable RecyclerView list of courses in which several can be ticked at once, and
 * keeps the ticked ones in selectedCourseMap keyed by course id. listItems holds every course and
 * searchableList holds the rows shown. The Filter builds a matching subset of listItems and
 * publishResults swaps it in. Selection is keyed by id rather than row position, so ticks made
 * before a search still show when a matching row is bound again.
 */
package study.pedagogy.partner.liveclassroom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.RecyclerView
import study.pedagogy.partner.R
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe

class CourseMultileSelectionListAdapter(
    private var listItems: ArrayList<Course> = ArrayList(),
    private val selectedItems: ArrayList<Course> = ArrayList(),
    private val onItemClick: (Course) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Callers read the chosen courses from here, and a row binds checked when its course id is a
     * key. Keying by id means a course appears once however often it is toggled.
     */
    val selectedCourseMap: HashMap<String, Course?> = HashMap()
    /**
     * Starts as a copy of listItems, so every course is shown before any filter runs.
     */
    private var searchableList: ArrayList<Course> = ArrayList(listItems)

    init {
        // Pre-selects the given courses so their rows bind already checked.
        selectedItems.forEach { selectedCourseMap[it.id.nullSafe()] = it }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        // Type 3 comes from getItemViewType only when searchableList is empty and gets the
        // placeholder layout; every other type gets a checkable course row.
        3 -> ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.empty_search_course,
                parent,
                false
            )
        )
        else -> ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_course_multiple,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            when (getItemViewType(position)) {
                1 -> {
                    val course = searchableList[holder.adapterPosition]
                    val txtCourseName = findViewById<AppCompatCheckedTextView>(R.id.txtCourseName)
                    txtCourseName.text = course.name
                    txtCourseName.isChecked = (selectedCourseMap.containsKey(course.id))

                    // Flips the tick and edits the map directly without notifying the adapter,
                    // since only this row's look changes.
                    setOnClickListener {
                        txtCourseName.isChecked = !txtCourseName.isChecked
                        if (txtCourseName.isChecked)
                            selectedCourseMap[course.id] = course
                        else
                            selectedCourseMap.remove(course.id)
                    }
                }
            }
        }
    }

    /**
     * An empty list still reports one row so the placeholder has a position. For example, a search
     * matching none of [Math, Physics] gives size 0, count 1 and view type 3.
     */
    override fun getItemCount(): Int = if (!searchableList.isEmpty().nullSafe(true)) searchableList.size else 1

    // 3: empty-search placeholder row, 1: course row
    override fun getItemViewType(position: Int): Int = if (searchableList.isEmpty()) 3 else 1

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A new list is built off the main thread; publishResults shows it.
            val searchableList = ArrayList<Course>().apply {
                // A null or blank query restores the full list.
                if (constraint.isNullOrBlank())
                    addAll(listItems)
                else
                    addAll(listItems.filter {
                        // Case-insensitive substring match on the name: with the query "ma",
                        // [Math, Physics] becomes [Math].
                        it.name?.containWithCase(constraint.toString(), ignoreCase = true).nullSafe()
                    }
                    )
            }
            return FilterResults().apply { values = searchableList }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The rows shown are swapped on the main thread, where the RecyclerView reads them.
            searchableList = results?.values as ArrayList<Course>
            notifyDataSetChanged()
        }

    }
}
