/*
 * Lists the tests for a course id in a RecyclerView, with one empty-state row when the list is
 * empty. Each row shows the name, duration, finished-student count, question count, a date and a
 * status label, and a click passes its Content to onTestItemClick. A per-row menu appears only
 * when the createTest check passed at construction and the test is not deleted. It forwards an
 * edit or remove choice, with the row's current position, to onPopupMenuItemClick, and
 * removeItemAt then drops a row.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_test.view.*

import study.pedagogy.partner.R
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.Utils

class TestsAdapter(
    courseId: String,
    private val listItems: ArrayList<Content> = ArrayList(),
    private val onTestItemClick: (Content) -> Unit,
    private val onPopupMenuItemClick: (Int, Content, Int) -> Unit

) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Evaluated once when the adapter is built, so a later change in the result is not seen by
     * existing rows.
     */
    private val showTestOptions = MyRoleUtils.isAllowedFeature("createTest", courseId)

    /**
     * position must index listItems. Removing the last test leaves the count at 1 because the
     * placeholder takes its place, so a full refresh is used instead of a removal; removing index
     * 0 from a single test leaves itemCount at 1.
     */
    fun removeItemAt(position: Int) {
        listItems.removeAt(position)
        if (listItems.isEmpty()) {
            listItems.clear()
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
            // Rebinds the rows from position onward so they show the shifted tests.
            notifyItemRangeChanged(position, itemCount)
        }
    }

    /**
     * An unknown view type falls back to the empty-state layout, and both layouts share one holder
     * class.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_test, viewGroup, false)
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
                    val content = listItems[adapterPosition]
                    itemView.apply {
                        tv_test_title.text = content.testName
                        tv_min.text = "${content.duration} ${context.getString(R.string.str_mins)}"
                        // A null or empty count shows zero; otherwise the raw text goes before the
                        // plural label.
                        if (TextUtils.isEmpty(content.noOfStudentsFinishedTest)) {
                            tv_student.text = "0 Student"
                        } else {
                            tv_student.text =
                                content.noOfStudentsFinishedTest.nullSafe() + " Students"
                        }
                        // When the history allows only a subset of questions, the allowed number
                        // is shown; otherwise the total is shown.
                        tv_que.text = if (content.historyData?.hasAllowedQuestions.nullSafe()) {
                            context.getString(
                                R.string.str_questions,
                                content.historyData?.allowedQuestions.nullSafe()
                            )
                        } else {
                            context.getString(
                                R.string.str_questions,
                                content.historyData?.total.nullSafe()
                            )
                        }

                        // The scheduled-for label is built from lastModifiedDate.
                        tv_test_scheduled.text = context.getString(R.string.str_schedule_for) + " " + Utils.getDate(
                            content.lastModifiedDate.nullSafe(),
                            "dd-MMM-yyyy 'at' hh:mm aa"
                        )

                        // PARTNER_PUBLISH and DELETE both use the published label, with the
                        // publish or deleted text; any other status, or none, shows the draft
                        // label.
                        if ( !TextUtils.isEmpty(content.status) ) {

                            if(content.status == "PARTNER_PUBLISH" || content.status == "DELETE") {

                                tv_test_published.visibility = View.VISIBLE
                                tv_test_published.text = if (content.status == "PARTNER_PUBLISH") context.getString(R.string.str_publish) else context.getString(R.string.str_deleted)
                                tv_test_draft.visibility = View.GONE

                            }else{
                                tv_test_published.visibility = View.GONE
                                tv_test_draft.visibility = View.VISIBLE
                            }
                        } else {
                            tv_test_published.visibility = View.GONE
                            tv_test_draft.visibility = View.VISIBLE
                        }
                        // Deleted tests never get the menu, even when test options are allowed.
                        if(showTestOptions && content.status != "DELETE") {
                            iv_more.visibility = View.VISIBLE
                        }else{
                            iv_more.visibility = View.GONE
                        }
                        // Set even when the icon is hidden; a gone view receives no clicks.
                        iv_more.setOnClickListener {
                            val menu = PopupMenu(context, iv_more)
                            menu.inflate(R.menu.list_menu)
                            menu.setOnMenuItemClickListener { menuItem ->
                                when (menuItem.itemId) {
                                    R.id.mnedit,
                                    R.id.mnremove -> {
                                        // adapterPosition is read at click time, so it reflects
                                        // removals made after this row was bound; returning true
                                        // marks the click handled, and other ids return false.
                                        onPopupMenuItemClick(menuItem.itemId, content, adapterPosition)
                                        true
                                    }
                                    else -> false
                                }
                            }
                            menu.show()
                        }

                        setOnClickListener {
                            onTestItemClick(content)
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
        return if (listItems.isNotEmpty()) VIEW_TYPE_ITEM else VIEW_TYPE_EMPTY
    }

    /**
     * One placeholder row when empty, otherwise one row per test.
     */
    override fun getItemCount(): Int {
        return if (!listItems.isEmpty()) listItems.size else 1
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        private const val VIEW_TYPE_ITEM: Int = 1
        private const val VIEW_TYPE_EMPTY: Int = 3
    }

}
