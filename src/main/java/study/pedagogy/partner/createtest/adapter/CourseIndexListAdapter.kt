/*
 * Shows a list of Indexes entries in a RecyclerView, or a single placeholder row when the list is
 * empty. Each non-header row displays the question count that getQuesCount returns for the current
 * question-type and difficulty filters. It also shows the previously selected, automatic and
 * manually chosen counts. Taps on the automatic count, the manual-add button and the plus and
 * minus buttons go to the constructor callbacks, while applyFilter and setListItems change the
 * shared state and then rebind every row.
 */
package study.pedagogy.partner.createtest.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.list_item_course_index.view.*

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Indexes
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.visible

class CourseIndexListAdapter(
    private val context: Context,
    private var listItems: ArrayList<Indexes> = arrayListOf(),
    var filterQuesType: Int = 0,
    var filterDiffLevel: Int = 0,
    private val onAutoNumberClicked: (Indexes, Int) -> Unit,
    private val onAutoNumberPlusMinusClicked: (View, Indexes, Boolean) -> Unit,
    private val onAddQuesButtonClicked: (Indexes, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * ITEM_LIST marks data rows and EMPTY_VIEW the lone placeholder; getItemViewType picks between
     * them and onCreateViewHolder inflates the matching layout.
     */
    companion object {
        private const val ITEM_LIST = 1
        private const val EMPTY_VIEW = 3
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)


    /**
     * Keeps the caller's list object itself, so changes the caller makes to it later show after
     * the next rebind.
     */
    fun setListItems(listItems: ArrayList<Indexes>) {
        this.listItems = listItems
        notifyDataSetChanged()
    }


    /**
     * Zeroes every item's automaticQuesCount before storing the new filters, so no row keeps an
     * automatic count chosen under the previous filter; the rebind then recomputes totals with the
     * new filter values.
     */
    fun applyFilter(filterQuesType: Int, filterDiffLevel: Int) {
        listItems.forEach {
            it.automaticQuesCount = 0
        }
        this.filterQuesType = filterQuesType
        this.filterDiffLevel = filterDiffLevel
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == EMPTY_VIEW) ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.empty_search_course, parent, false)
        ) else ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_course_index, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        when (getItemViewType(position)) {
            ITEM_LIST -> {
                val indexItem = listItems[holder.adapterPosition]

                itemView.txtChapterName.text =
                    indexItem.indexName
                // Header rows hide both count sections and get no click listeners; other rows make
                // them visible again, because a recycled view may have been bound as a header
                // before.
                if (indexItem.isHeader.nullSafe()) {
                    itemView.linQuesSelected.gone()
                    itemView.linQuestCount.gone()
                } else {
                    itemView.linQuesSelected.visible()
                    itemView.linQuestCount.visible()
                    val quesCount = indexItem.getQuesCount(
                        filterQuesType = filterQuesType,
                        filterDiffLevel = filterDiffLevel
                    ).nullSafe()
                    itemView.txtTotalQues.text = quesCount.toString()
                    itemView.txtExistingQues.text =
                        indexItem.previouslySelectedQuesCount.nullSafe().toString()
                    // A row whose filtered count is 0 has its automatic count, manual add, plus
                    // and minus controls disabled, while a count of 5 enables all four.
                    val enable = quesCount > 0
                    itemView.txtAutoQues.isEnabled = enable
                    itemView.imgAddQuesManual.isEnabled = enable
                    itemView.imgPlus.isEnabled = enable
                    itemView.imgMinus.isEnabled = enable

                    itemView.txtAutoQues.text = indexItem.automaticQuesCount.nullSafe().toString()
                    itemView.txtSelectedQuesCount.setVisibility(
                        indexItem.questionList?.isNotEmpty().nullSafe()
                    )
                    itemView.txtSelectedQuesCount.text =
                        indexItem.questionList?.size?.toString()

                    // The callbacks receive position as it was at bind time, and the plus/minus
                    // callback also gets the row view, with true for plus and false for minus.
                    itemView.txtAutoQues.setOnClickListener {
                        onAutoNumberClicked(indexItem, position)
                    }
                    itemView.imgAddQuesManual.setOnClickListener {
                        onAddQuesButtonClicked(indexItem, position)
                    }
                    itemView.imgPlus.setOnClickListener {
                        onAutoNumberPlusMinusClicked(itemView, indexItem, true)

                    }
                    itemView.imgMinus.setOnClickListener {
                        onAutoNumberPlusMinusClicked(itemView, indexItem, false)
                    }
                }

            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports 1 item so that the placeholder row is drawn.
        return if (!listItems.isEmpty().nullSafe(true)) listItems.size.nullSafe() else {
            1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            listItems.isEmpty() -> EMPTY_VIEW
            else -> ITEM_LIST
        }
    }
}
