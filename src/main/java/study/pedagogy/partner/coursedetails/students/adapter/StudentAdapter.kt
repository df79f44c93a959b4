/*
 * Lists students in a RecyclerView with a name search, and shows a single placeholder row when no
 * student is shown. listItems holds the full set and is what the filter searches. searchableList
 * holds what is on screen and feeds the row count, view type and binding. setStudentList resets
 * both lists, and each filter pass rebuilds searchableList from listItems, so both narrowing and
 * widening a search start from the full set. Tapping a row passes its StudentData to
 * onStudentItemClick.
 */
package study.pedagogy.partner.coursedetails.students.adapter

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
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe

class StudentAdapter(
    val mContext: Context,
    private var listItems: ArrayList<StudentData> = arrayListOf(),
    private val courseCount: Int = 0,
    private val onStudentItemClick: (StudentData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows on screen. It starts as a copy of listItems, so a later reassignment by the filter
     * leaves the source untouched.
     */
    private var searchableList = arrayListOf<StudentData>()

    init {
        searchableList.addAll(listItems)
    }

    fun setStudentList(listStudent: ArrayList<StudentData>) {
        // Separate copy so filtering never clears the source list
        this.searchableList = ArrayList(listStudent)
        // listItems keeps the caller's list as the unfiltered source that performFiltering
        // searches.
        this.listItems = listStudent
        notifyDataSetChanged()
    }

    /**
     * EMPTY_VIEW and any unknown view type get the placeholder layout, and TYPE_ITEM gets the
     * student row. Every type uses the same plain ItemViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EMPTY_VIEW -> {
                val mInflater = LayoutInflater.from(viewGroup.context)
                val view =
                    mInflater.inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(view)
            }
            TYPE_ITEM -> {
                val mInflater = LayoutInflater.from(viewGroup.context)
                val view =
                    mInflater.inflate(R.layout.item_student, viewGroup, false)
                ItemViewHolder(view)
            }
            else -> {
                val mInflater = LayoutInflater.from(viewGroup.context)
                val view =
                    mInflater.inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(view)

            }

        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // The placeholder row is left as inflated, so it keeps whatever text its layout defines.
        if (getItemViewType(position) == TYPE_ITEM) {
            viewHolder.itemView.apply {
                val data = searchableList[viewHolder.adapterPosition]
                // Full name is first and last name joined by one space; for example, "Ana" and
                // "Ray" give "Ana Ray".
                findViewById<MaterialTextView>(R.id.tv_name).text = data.firstname + " " + data.lastname
                findViewById<MaterialTextView>(R.id.tv_mail).text = data.email
                findViewById<MaterialTextView>(R.id.tvEnrolledval).text=Utils.getDate(data.createdDate.nullSafe(),"dd-MMM-yyyy")
                bindCourseContent(this, data)
                // The listener is set again on every bind, so a recycled row reports the student
                // it now shows and not an earlier one.
                setOnClickListener {
                    onStudentItemClick(data)
                }
            }
        }
    }

    /**
     * The position is ignored: while searchableList is empty every position is EMPTY_VIEW,
     * otherwise every position is TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            searchableList.isEmpty() -> {
                EMPTY_VIEW
            }
            else -> {
                TYPE_ITEM
            }
        }
    }

    /**
     * An empty list reports 1 so that the placeholder row appears; for example, a search with no
     * matches gives 1 row.
     */
    override fun getItemCount(): Int {
        return if (!searchableList.isEmpty()) searchableList.size else 1
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Rebuilds the stat chips of a row. It first clears the flex container so that a recycled row
     * drops its old chips. It then adds up to four chips in a fixed order: custom count, practice
     * count, adaptive question attempts and time spent. Each chip is an inflated
     * item_course_content view that is added only when its non-negative check passes.
     */
    private fun bindCourseContent(itemView: View, studentData: StudentData) {
        with(itemView) {
            findViewById<FlexboxLayout>(R.id.flexStudentContent).removeAllViews()
                if (studentData.customCount.nullSafe() >= 0) {
                with(itemView) {
                    val courseContentView = getCourseContentView(context)
                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                        studentData.customCount.toString()
                    // Puts the icon on the left side only; the zeros clear the top, right and
                    // bottom drawables.
                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.test_inactive,0,0,0)
                    findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(courseContentView)
                }
            }

            if (studentData.customCount.nullSafe() >= 0) {
                with(itemView) {
                    val courseContentView = getCourseContentView(context)
                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                        studentData.practiceCount.toString()
                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.salf_inactive,0,0,0)
                    findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(courseContentView)
                }
            }
            if (studentData.practiceCount.nullSafe() >= 0) {
                with(itemView) {
                    val courseContentView = getCourseContentView(context)

                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                        studentData.adaptiveQuestionAttempt.toString()
                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.practice,0,0,0)
                    findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(courseContentView)
                }
            }
            if (studentData.timeSpentInAttempt.nullSafe() >= 0) {
                with(itemView) {
                    val courseContentView = getCourseContentView(context)
                    // The stored time is divided by 60 before the minutes label is added, so the
                    // value is shown in minutes.
                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                        ((studentData.timeSpentInAttempt?.div(60)).toString() + " " + context.getString(
                        R.string.str_mins))
                    courseContentView.findViewById<MaterialTextView>(R.id.txtContentName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.time,0,0,0)
                    findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(courseContentView)
                }
            }
        }
    }

    /**
     * Inflated with no parent, so the root's layout_ attributes from XML are not applied, and the
     * flex layout gives default params when the chip is added.
     */
    private fun getCourseContentView(
        context: Context
    ): View {
        return LayoutInflater.from(context)
            .inflate(
                R.layout.item_course_content,
                null
            )
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter worker thread. It only reads listItems and builds a new list,
             * leaving the change to searchableList to publishResults on the main thread. A student
             * matches when containWithCase accepts the constraint against the student's "first
             * last" name.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Wrapped in an ArrayList because publishResults casts the result back to
                // ArrayList<StudentData>.
                val filteredList = ArrayList(listItems.filter {
                    (it.firstname + " " + it.lastname).containWithCase(
                        constraint.toString(),
                        true
                    )
                })

                val filterResults = FilterResults()
                filterResults.values = filteredList

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The new list is shown from here, on the main thread. No matches leaves it empty,
                // which makes getItemCount return 1 and shows the empty row.
                searchableList = results?.values as ArrayList<StudentData>
                notifyDataSetChanged()
            }
        }
    }

}
