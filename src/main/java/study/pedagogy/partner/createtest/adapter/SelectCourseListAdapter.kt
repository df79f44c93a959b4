/*
 * A RecyclerView adapter shows a searchable list of courses and reports a tapped row through
 * onItemClick. It keeps the full list in listItems and the shown subset in searchableList. Its
 * Filter builds a subset off the main thread by case-insensitive name match, and publishResults
 * swaps that subset in and redraws. When the subset is empty the adapter reports a single row,
 * which uses the empty-search layout and gets no course data. The view-type constants come from
 * SectionListAdapter's companion.
 */
package study.pedagogy.partner.createtest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.list_item_select_course.view.*

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Course
import study.pedagogy.partner.createtest.adapter.SectionListAdapter.Companion.EMPTY_VIEW
import study.pedagogy.partner.createtest.adapter.SectionListAdapter.Companion.ITEM_LIST
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility

/**
 * Filters always read from listItems, not searchableList, so a shorter query typed after a longer
 * one still searches every course.
 */
class SelectCourseListAdapter(
    private var listItems: ArrayList<Course> = ArrayList(),
    private val onItemClick: (View, Course) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows are always drawn from this copy. Each filter result replaces it.
     */
    private var searchableList = ArrayList(listItems)

    /**
     * The displayed list is reset to all the new courses, which drops any active search.
     */
    fun setListItems(listItems: ArrayList<Course>) {
        this.listItems = listItems
        searchableList = ArrayList(listItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type EMPTY_VIEW is the empty-search row. It is inflated but never bound to course data.
        return if (viewType == EMPTY_VIEW) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.empty_search_course, parent, false)
            ItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_select_course, parent, false)
            ItemViewHolder(view)
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        /**
         * Course data is bound only for ITEM_LIST rows, so the lone empty-search row at position 0
         * is left as inflated.
         */
        if (getItemViewType(holder.adapterPosition) == ITEM_LIST) {
            searchableList[holder.adapterPosition].apply {
                Utils.setImageToImageView(
                    itemView.context,
                    itemView.imgCourse,
                    logo,
                    Utils.getDefaultCourseCover(name)
                )
                itemView.txtCourseName.text = name
                itemView.txtPublisherName.text = publisher
                // The publisher line is visible only when the publisher text is non-empty after
                // nullSafe().
                itemView.txtPublisherName.setVisibility(publisher.nullSafe().isNotEmpty())
                // The question count both picks the plural form and fills the placeholder: 1 gives
                // the singular text and 5 gives the plural.
                itemView.txtQuesCount.text = itemView.resources.getQuantityString(
                    R.plurals.mcqs_count,
                    questions.nullSafe(),
                    questions.nullSafe()
                )

                // The listener is set again on every bind because rows are recycled. Inside apply,
                // this is the Course for this position.
                itemView.setOnClickListener {
                    onItemClick(itemView, this)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty result still counts as one row so the empty-search view appears. For example, 0
        // matches gives 1 and 7 matches gives 7.
        return if (!searchableList.isEmpty().nullSafe(true)) searchableList.size else 1
    }

    // EMPTY_VIEW = empty search result, ITEM_LIST = course item
    override fun getItemViewType(position: Int): Int {
        return if (searchableList.isEmpty()) {
            EMPTY_VIEW
        } else {
            ITEM_LIST
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A new list is built off the main thread. A null or blank query restores every
                // course.
                val searchableList = ArrayList<Course>()
                if (constraint == null || constraint.isBlank()) {
                    searchableList.addAll(listItems)
                } else {
                    val filterString: CharSequence = constraint.toString()
                    searchableList.addAll(listItems.filter {
                        // A course with a null name never matches a non-blank query.
                        it.name?.contains(filterString, ignoreCase = true)
                            .nullSafe(false)
                    })
                }

                val filterResults = FilterResults()
                filterResults.values = searchableList
                return filterResults
            }


            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The shown rows are swapped on the main thread, where the RecyclerView reads them.
                searchableList = results?.values as ArrayList<Course>
                notifyDataSetChanged()
            }

        }
    }
}
