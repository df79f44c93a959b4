package study.pedagogy.partner.createtest.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.list_item_question.view.*

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.createtest.adapter.SectionListAdapter.Companion.EMPTY_VIEW
import study.pedagogy.partner.createtest.adapter.SectionListAdapter.Companion.ITEM_LIST
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha

class QuestionListAdapter(
    private var listItems: ArrayList<Question> = ArrayList(),
    private val selectedItem: HashMap<String, Question>,
    private val listPreviouslySelectedQuesId: ArrayList<String>,
    private val onItemClick: (item: Question) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows are bound from this list, not from listItems; each query's filter result replaces it.
     */
    private var searchableList = ArrayList(listItems)

    /**
     * The displayed list is reset to all the new questions, which drops any active search.
     */
    fun setListItems(listItems: ArrayList<Question>) {
        this.listItems = listItems
        searchableList = ArrayList(listItems)
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            // View type EMPTY_VIEW is the empty-search layout, returned by getItemViewType only
            // when no question matches.
            EMPTY_VIEW -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.empty_search_course, parent, false)
                holder = ItemViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_question, parent, false)
                holder = ItemViewHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView: View = holder.itemView
        // Only question rows carry data; the empty-search view has nothing to bind.
        if (getItemViewType(holder.adapterPosition) == ITEM_LIST) {
            val question = searchableList[position]
            itemView.webViewQues.setBackgroundColor(Color.TRANSPARENT)
            itemView.webViewQues.isVerticalScrollBarEnabled = false
            itemView.webViewQues.loadDataWithBaseURL(
                null,
                question.question?.trim()
                    .nullSafe(),
                "text/html; charset=utf-8",
                "UTF-8",
                null
            )

            // Previously chosen questions stay checked with a disabled checkbox, and the click
            // listeners of an earlier bind of the recycled row are removed.
            if (listPreviouslySelectedQuesId.contains(question.id)) {
                itemView.cbQuestion.isChecked = true
                itemView.cbQuestion.setEnabledWithAlpha(false)
                itemView.setOnClickListener(null)
                itemView.cbQuestion.setOnClickListener(null)
                itemView.webViewQues.setOnTouchListener(null)
            } else {
                itemView.cbQuestion.setEnabledWithAlpha(true)
                itemView.isEnabled = true
                itemView.isClickable = true
                itemView.cbQuestion.isChecked = selectedItem.containsKey(question.id)

                // The WebView takes the row's touches, so a finger lift is forwarded as a row
                // click. Returning false still lets the WebView handle the event.
                itemView.webViewQues.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        itemView.performClick()
                    }
                    false
                }

                // The checkbox has already toggled when this runs, so the map mirrors its new
                // state, keyed by question id.
                itemView.cbQuestion.setOnClickListener {
                    if (itemView.cbQuestion.isChecked) {
                        selectedItem[question.id.nullSafe()] = question
                    } else {
                        selectedItem.remove(question.id.nullSafe())
                    }
                    onItemClick.invoke(question)
                }

                // A row click goes through the checkbox, so toggling and map updates happen in one
                // place.
                itemView.setOnClickListener {
                    itemView.cbQuestion.performClick()
                }
            }
        }
    }

    /**
     * Number of filtered items, or 1 for the empty view
     * */
    override fun getItemCount(): Int {
        // One extra row shows the empty-search view when nothing matches.
        return if (!searchableList.isEmpty().nullSafe(defaultValue = true)) searchableList.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (searchableList.isEmpty()) EMPTY_VIEW else ITEM_LIST
    }

    /**
     * Keeps only the questions whose text contains the search string
     * */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A new list is built from listItems on every query, so shortening the query
                // widens the result again. A blank query restores every question.
                val searchableList = ArrayList<Question>()
                if (constraint.isNullOrBlank()) {
                    searchableList.addAll(listItems)
                } else {
                    searchableList.addAll(listItems.filter { it.question?.containWithCase(constraint.toString(), true).nullSafe() })
                }
                return FilterResults().apply { values = searchableList }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The shown rows are swapped on the main thread, where the RecyclerView reads them.
                searchableList = results?.values as ArrayList<Question>
                notifyDataSetChanged()
            }
        }
    }
}
