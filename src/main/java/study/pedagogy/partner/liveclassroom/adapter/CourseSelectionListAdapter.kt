/*
 * Shows a searchable RecyclerView list of courses in which one course is picked at a time. Tapping
 * a row makes it the only entry in selectedCourseMap, reports it through onItemClick and redraws
 * the list, so the chosen row is gray and the rest are white. listItems holds every course and
 * searchableList holds the rows shown. The Filter builds a matching subset of listItems off the
 * main thread, and publishResults swaps it in. An empty result shows one placeholder row.
 */
package study.pedagogy.partner.liveclassroom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import study.pedagogy.partner.R
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe

class CourseSelectionListAdapter(
    private var listItems: ArrayList<Course> = ArrayList(),
    private val selectedItems: ArrayList<Course> = ArrayList(),
    private val onItemClick: (Course) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Seeded from every course in selectedItems, so several rows may show gray at first. After any
     * tap it holds exactly one entry.
     */
    val selectedCourseMap: HashMap<String, Course?> = HashMap()
    /**
     * A copy of listItems, so every course is shown before any filter runs.
     */
    private var searchableList: ArrayList<Course> = ArrayList(listItems)

    init {
        selectedItems.forEach { selectedCourseMap[it.id.nullSafe()] = it }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        // Type 3 is returned only for an empty searchableList and gets the placeholder layout;
        // course rows use the search-course layout.
        3 -> ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.empty_search_course,
                parent,
                false
            )
        )
        else -> ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_search_course,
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
                    val txtCourseName = findViewById<AppCompatTextView>(R.id.txtCourseName)
                    txtCourseName.text = course.name
                    // Selection is drawn as a background colour rather than a check mark, looked
                    // up by id so it survives filtering.
                    when (selectedCourseMap.containsKey(course.id)) {
                        true -> txtCourseName.setBackgroundResource(R.color.gray)
                        else -> txtCourseName.setBackgroundResource(R.color.white)
                    }

                    setOnClickListener {
                        // Clearing before storing is what limits the selection to a single course.
                        selectedCourseMap.run {
                            clear()
                            set(course.id, course)
                        }
                        onItemClick(course)
                        // Redraws every row, not just this one, because the previously chosen row
                        // elsewhere in the list must turn back to white.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * An empty list still reports one row so the placeholder has a position. For example, a query
     * matching nothing gives size 0, count 1 and type 3.
     */
    override fun getItemCount(): Int =
        if (!searchableList.isEmpty().nullSafe(true)) searchableList.size else 1

    // 3: empty-search placeholder row, 1: course row
    override fun getItemViewType(position: Int): Int = when (searchableList.isEmpty()) {
        true -> 3
        else -> 1
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A new list is built off the main thread; publishResults shows it.
            val searchableList = ArrayList<Course>().apply {
                // A null or blank query restores the full list.
                when (constraint.isNullOrBlank()) {
                    true -> addAll(listItems)
                    else -> addAll(listItems.filter {
                        // Case-insensitive substring match on the name: with the query "phy",
                        // [Math, Physics] becomes [Physics].
                        it.name?.containWithCase(constraint.toString(), ignoreCase = true).nullSafe()
                    }
                    )
                }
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
