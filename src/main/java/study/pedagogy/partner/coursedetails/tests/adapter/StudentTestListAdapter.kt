/*
 * Shows a student's tests in a RecyclerView with a search filter, and a single empty-state row
 * when there is nothing to show. Rows are bound from searchableList, which starts as a copy of the
 * constructor list and is later replaced by setStudentList or by the filter's results. The filter
 * always searches liststudenttests, the constructor list, so a query runs over that list and not
 * over one passed to setStudentList. Clicking a row hands its Content to onTestClick.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_test_by_student.view.*

import study.pedagogy.partner.R
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.Utils

class StudentTestListAdapter(
    val mContext: Context,
    private var liststudenttests: ArrayList<Content> = ArrayList(),
    private val courseCount: Int = 0,
    private var testtype: Int,
    private val onTestClick: (Content) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * The list actually displayed; it starts as a copy so that filtering never changes
     * liststudenttests.
     */
    private var searchableList: ArrayList<Content> = ArrayList(liststudenttests)
    /**
     * Public, mutable and read at each bind: 1 selects the preset icon with totalMark as the
     * score, and any other value selects the custom icon with the right-answer count; a change
     * shows only on rows bound afterwards.
     */
    var testType: Int = testtype

    /**
     * Stores the given list itself, not a copy, and redraws every row; an empty list yields the
     * single placeholder row.
     */
    fun setStudentList(listStudent: ArrayList<Content>) {
        this.searchableList = listStudent
        notifyDataSetChanged()
    }

    /**
     * Both view types share one holder class and differ only in layout; an unknown type falls back
     * to the empty-state layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_test_by_student, viewGroup, false)
                ItemViewHolder(v)
            }
            VIEW_TYPE_EMPTY -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(v)
            }
        }

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                viewHolder.apply {
                    val content = searchableList[adapterPosition]
                    itemView.apply {
                        tv_name.text = content.testName
                        txtDate.text = Utils.getDate(
                            content.createdDate.nullSafe(),
                            "dd-MMM-yyyy 'at' hh:mm aa"
                        )
                        if (testType == 1) {
                            imgProfile.setImageResource(R.drawable.ic_preset_option)
                            txtscore.text =
                                resources.getString(R.string.str_score) + " " + content.historyData?.totalMark.nullSafe()
                        } else {
                            imgProfile.setImageResource(R.drawable.ic_custom)
                            txtscore.text =
                                resources.getString(R.string.str_score) + " " + content.historyData?.right.nullSafe()

                        }
                        // The match is case-sensitive, so only the exact status FINISH shows the
                        // answer-count panel and hides the status text; a lower-case finish shows
                        // the status text instead.
                        if (content.status.equals("FINISH", false)) {
                            txtCorrect.text = content.historyData?.right.nullSafe().toString()
                            txtinCorrect.text = content.historyData?.wrong.nullSafe().toString()
                            txtPartial.text = content.historyData?.partial.nullSafe().toString()
                            txtnotanswered.text =
                                content.historyData?.unattended.nullSafe().toString()
                            lLscore.visibility = View.VISIBLE
                            txtStatus.visibility = View.GONE
                        } else {
                            lLscore.visibility = View.GONE
                            txtStatus.visibility = View.VISIBLE
                        }
                        setOnClickListener {
                            onTestClick(content)
                        }
                    }
                }
            }
            VIEW_TYPE_EMPTY -> {
            }
        }
    }

    /**
     * Every position gets the same type, so the list is either all test rows or one empty row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (searchableList.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_ITEM
    }

    /**
     * Returns 1 when empty so the placeholder row fills the list; zero tests gives a count of 1,
     * and three tests gives 3.
     */
    override fun getItemCount(): Int {
        return if (!searchableList.isEmpty()) searchableList.size else 1
    }

    /**
     * Inflates with a null parent, so the layout root's layout parameters are not applied.
     */
    private fun getCourseContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.item_course_content, null);
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread; an empty query matches every test, since any
             * name contains the empty string.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A new list of the tests whose name holds the query, any case.
                val filteredList = ArrayList(liststudenttests.filter {
                    it.testName.nullSafe().contains(constraint.toString(), true)
                })
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            /**
             * Runs on the main thread, swaps in the filtered list and redraws all rows.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                searchableList = results?.values as ArrayList<Content>
                notifyDataSetChanged()
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        private const val VIEW_TYPE_ITEM: Int = 1
        private const val VIEW_TYPE_EMPTY: Int = 3
    }
}
