/*
 * Lists courses to pick from and narrows them by a text query on the course name. listItems keeps
 * the full set, and searchableList alone drives the item count, view types and binding.
 * setListItems refills both, and getFilter's filter rebuilds searchableList from listItems on each
 * query. When nothing is shown, one empty-search row appears, and a tap on a course row sends the
 * row view and its course to onItemClick.
 */
package study.pedagogy.partner.createtest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.CourseAtg
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility

/**
 * Course picker with text search. listItems holds every course, and searchableList holds what is
 * displayed; each filter result replaces searchableList.
 */
class SelectCourseForAtgListAdapter(
    private var listItems: ArrayList<CourseAtg> = ArrayList(),
    private val onItemClick: (View, CourseAtg) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    
    companion object {
        const val ITEM_LIST = 1
        const val EMPTY_VIEW = 3
    }
    
    /**
     * This starts as a separate copy, so later changes to searchableList never reach listItems.
     */
    private var searchableList = ArrayList<CourseAtg>(listItems)
    
    fun setListItems(list: List<CourseAtg>) {
        // The list passed in must be an ArrayList, because it is cast. listItems then shares the
        // caller's list, while searchableList gets a fresh copy of it, which drops any filtered
        // view.
        listItems = list as ArrayList<CourseAtg>
        searchableList.clear()
        searchableList.addAll(listItems)
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The empty layout also uses ItemViewHolder and receives no binding, because
        // onBindViewHolder fills only ITEM_LIST rows.
        return if (viewType == EMPTY_VIEW) ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.empty_search_course, parent, false
            )
        )
        else
            ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_select_course, parent, false
                )
            )
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            if (getItemViewType(holder.adapterPosition) == ITEM_LIST) {
                val item = searchableList[holder.adapterPosition]
                Utils.setImageToImageView(
                    context, findViewById(R.id.imgCourse),
                    item.coverImg, Utils.getDefaultCourseCover(item.courseName)
                )
                findViewById<MaterialTextView>(R.id.txtCourseName).text = item.courseName
                findViewById<MaterialTextView>(R.id.txtPublisherName).text = item.publisher
                findViewById<MaterialTextView>(R.id.txtPublisherName).setVisibility(
                    item.publisher.nullSafe().isNotEmpty()
                )
                // The question count picks the plural form and is also the number put into the
                // text.
                findViewById<MaterialTextView>(R.id.txtQuesCount).text =
                    resources.getQuantityString(
                        R.plurals.mcqs_count,
                        item.questions.nullSafe(),
                        item.questions.nullSafe()
                    )
                setOnClickListener {
                    onItemClick(this, item)
                }
            }
        }
    }
    
    override fun getItemCount(): Int {
        // When no course is shown, one row is still reported so the empty-search layout can
        // appear.
        return if (!searchableList.isEmpty().nullSafe(true)) {
            searchableList.size
        } else 1
    }
    
    override fun getItemViewType(position: Int): Int {
        return when {
            // The type depends only on whether anything is shown, so every row is ITEM_LIST once a
            // course matches.
            searchableList.isEmpty() -> EMPTY_VIEW
            else -> ITEM_LIST
        }
    }
    
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A new list is built off the main thread. A null or blank query restores the full
                // course list.
                val searchableList = ArrayList<CourseAtg>()
                if (constraint.isNullOrBlank()) {
                    searchableList.addAll(listItems)
                } else {
                    listItems.forEach {
                        when {
                            // The match is a case-insensitive substring test, so the query "bio"
                            // keeps both "Biology" and "Microbiology".
                            it.courseName?.contains(constraint.toString(), true).nullSafe() -> {
                                searchableList.add(it)
                            }
                        }
                    }
                }
                val filteredResult = FilterResults()
                filteredResult.values = searchableList
                return filteredResult
            }
            
            /**
             * The shown rows are swapped on the main thread, where the RecyclerView reads them.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The filtered list object itself becomes the shown list, and the full rebind then
                // takes its size and rows from it.
                searchableList = results?.values as ArrayList<CourseAtg>
                notifyDataSetChanged()
            }
        }
    }
    
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
