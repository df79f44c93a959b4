/*
 * Shows a test's students as rows with name, date, email, answer counts and score, or a single
 * placeholder row when there are none, and filters them by name. Rows are drawn from
 * searchableList. setStudentList replaces that list, and the name filter rebuilds it from
 * liststudenttests. Both paths end in notifyDataSetChanged, so every row is rebound. getItemCount
 * and getItemViewType both test whether searchableList is empty, so an empty list always gives
 * exactly one row of the placeholder type. Clicking a student row passes its Content to
 * onStudentClick.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textview.MaterialTextView
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.StudentData
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import java.util.ArrayList

@Suppress("DEPRECATION")
class StudentListAdapter(
    val mContext: Context,
    private var liststudenttests: ArrayList<Content> = ArrayList(),
    private val courseCount: Int = 0,
    private val onStudentClick: (Content) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * A copy of the constructor list: the rows shown. The filter searches liststudenttests.
     */
    private var searchableList: ArrayList<Content> = ArrayList(liststudenttests)

    /**
     * Filtering still starts from liststudenttests, so the first filter run after this call swaps
     * these rows for matches taken from that list.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setStudentList(listStudent: ArrayList<Content>) {
        // Keeps the passed list itself rather than a copy.
        searchableList = listStudent
        notifyDataSetChanged()
    }

    // View types: 1 = student row, 3 = empty list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The else branch falls back to the placeholder layout. getItemViewType only returns 1 or
        // 3, so that branch is reached only if some other type is requested.
        return when (viewType) {
            1 -> ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_test_student,
                    parent,
                    false
                )
            )
            3 -> ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.empty_view_test_record_list,
                    parent,
                    false
                )
            )
            else ->
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.empty_view_test_record_list,
                        parent,
                        false
                    )
                )
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows need no binding, so their inflated layout is shown as is.
        if (getItemViewType(position) == 1) {
            val itemView: View = viewHolder.itemView
            // The row is read by the holder's adapterPosition rather than by the position
            // argument.
            val student = searchableList[viewHolder.adapterPosition]
            itemView.findViewById<MaterialTextView>(R.id.tv_name).text = "${student.firstName} ${student.lastName}"
            itemView.findViewById<MaterialTextView>(R.id.txtDate).text =
                Utils.getDate(student.createdDate.nullSafe(), "dd-MMM-yyyy 'at' hh:mm aa")
            // Email is set visible on every bind, so a recycled view always shows it.
            itemView.findViewById<MaterialTextView>(R.id.txtEmail).visibility = View.VISIBLE
            itemView.findViewById<MaterialTextView>(R.id.txtEmail).text =
                student.email.nullSafe()
            // Without history, the counts show a dash and the score line the score label followed by a dash.
            if (student.historyData == null) {
                listOf(R.id.txtCorrect, R.id.txtinCorrect, R.id.txtPartial, R.id.txtnotanswered).forEach { itemView.findViewById<MaterialTextView>(it).text = "-" }
                itemView.findViewById<MaterialTextView>(R.id.txtscore).text =
                    "${itemView.resources.getString(R.string.str_score)}-"
            } else {
                itemView.findViewById<MaterialTextView>(R.id.txtCorrect).text =
                    student.historyData?.right.nullSafe().toString()
                itemView.findViewById<MaterialTextView>(R.id.txtinCorrect).text =
                    student.historyData?.wrong.nullSafe().toString()
                itemView.findViewById<MaterialTextView>(R.id.txtPartial).text =
                    student.historyData?.partial.nullSafe().toString()
                itemView.findViewById<MaterialTextView>(R.id.txtnotanswered).text =
                    student.historyData?.unattended.nullSafe().toString()
                // With history, the score line puts a space between the label and totalMark,
                // unlike the no-history dash form above.
                itemView.findViewById<MaterialTextView>(R.id.txtscore).text =
                    "${itemView.resources.getString(R.string.str_score)} ${student.historyData?.totalMark.nullSafe()}"
            }
            // The listener captures the student bound here, so a recycled view reports the student
            // it is showing now.
            itemView.setOnClickListener { onStudentClick(student) }
        }
    }

    /**
     * position is ignored. When there are students every row is type 1, and when there are none
     * the single row is type 3.
     */
    override fun getItemViewType(position: Int): Int {
        return if (searchableList.isEmpty()) {
            3

        } else {
            1
        }
    }

    override fun getItemCount(): Int {
        // A single empty-view row is shown when there are no students
        return if (searchableList.isEmpty()) {
            1
        } else {
            searchableList.size
        }
    }

    private fun bindCourseContent(itemView: View, studentData: StudentData) {
        itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).removeAllViews()
        if (studentData.customCount.nullSafe(0) > 0) {
            val customView = getCourseContentView(itemView.context)
            customView.findViewById<MaterialTextView>(R.id.txtContentName)
                .text = studentData.customCount.toString()
            customView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.test_inactive,
                    0,
                    0,
                    0
                )
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(customView)
        }

        if (studentData.customCount.nullSafe(0) > 0) {
            val selfView = getCourseContentView(itemView.context)
            selfView.findViewById<MaterialTextView>(R.id.txtContentName)
                .text = studentData.practiceCount.toString()
            selfView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.salf_inactive,
                    0,
                    0,
                    0
                )
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(selfView)
        }
        if (studentData.practiceCount.nullSafe(0) > 0) {
            val adaptiveView = getCourseContentView(itemView.context)
            adaptiveView.findViewById<MaterialTextView>(R.id.txtContentName)
                .text = studentData.adaptiveQuestionAttempt.toString()
            adaptiveView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.practice,
                    0,
                    0,
                    0
                )
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(adaptiveView)
        }
        if (studentData.timeSpentInAttempt.nullSafe(0) > 0) {
            val timeView = getCourseContentView(itemView.context)
            val timespend = "${studentData.timeSpentInAttempt?.div(60)} ${
                itemView.context.getString(R.string.str_mins)
            }"
            timeView.findViewById<MaterialTextView>(R.id.txtContentName)
                .text = timespend
            timeView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.time,
                    0,
                    0,
                    0
                )
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(timeView)

        }
    }

    private fun getCourseContentView(mContext: Context): View {
        return LayoutInflater.from(mContext).inflate(R.layout.item_course_content, null)

    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getFilter(): Filter {
        return (object : Filter() {
            // The full name is matched with its parts joined by a space and case ignored, so a
            // query can span both parts. For example, "n l" matches firstName "An" with lastName
            // "Lo". An empty query is contained in every name, so it returns all of
            // liststudenttests.
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // A new list of the students whose "first last" name holds the query, any case.
                val filteredList = ArrayList(liststudenttests.filter {
                    "${it.firstName} ${it.lastName}".contains(charSequence.toString(), true)
                })
                // Filter calls performFiltering off the main thread and publishResults on it. Only
                // publishResults touches searchableList and notifies the adapter.
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence?,
                results: FilterResults?
            ) {
                // The shown rows are replaced wholesale. If no student matches, searchableList is
                // empty and the single placeholder row appears instead.
                searchableList = results?.values as ArrayList<Content>
                (this@StudentListAdapter).notifyDataSetChanged()
            }


        })
    }
}
