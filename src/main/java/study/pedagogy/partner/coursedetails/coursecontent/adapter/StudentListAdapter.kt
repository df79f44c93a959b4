/*
 * Shows student test records in a RecyclerView, one row per record with the name, the date and the
 * counts from the first section history entry, or a single placeholder row when there is nothing
 * to show. Two lists are kept: liststudenttests is the full set the filter searches, and
 * searchableList is what getItemCount, getItemViewType and onBindViewHolder read. The filter
 * builds a new subset of the full list and swaps it into searchableList, while setStudentList
 * points both fields at one new list. Tapping a row hands its record to onStudentClick.
 */
package study.pedagogy.partner.coursedetails.coursecontent.adapter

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
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.Utils

class StudentListAdapter(
    val mContext: Context,
    private var liststudenttests: ArrayList<Content> = ArrayList(),
    private val courseCount: Int = 0,
    private val onStudentClick: (Content) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as a copy of the constructor list, so a later filtered result can replace this
     * reference without touching the full list.
     */
    private var searchableList: ArrayList<Content> = ArrayList(liststudenttests)

    fun setStudentList(listStudent: ArrayList<Content>) {
        // Keeps a reference to the caller's list rather than a copy, so later changes the caller
        // makes to it show up on the next rebind. The filter searches it from now on.
        liststudenttests = listStudent
        // Both fields now share one list until publishResults assigns a new filtered list, so any
        // filter in effect before this call no longer applies.
        searchableList = listStudent
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only view type 1 gets the student row layout; every other value gets the placeholder
        // layout. Both use the plain ItemViewHolder, and the row's views are looked up in
        // onBindViewHolder.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_test_student, viewGroup, false)
                ItemViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows are not bound and show the layout as inflated.
        if (getItemViewType(position) == 1) {
            val itemView = viewHolder.itemView
            // The record is read at the holder's adapter position and captured by the click
            // listener set below.
            val content = searchableList[viewHolder.adapterPosition]
            itemView.findViewById<MaterialTextView>(R.id.tv_name).text =
                content.firstName + " " + content.lastName
            itemView.findViewById<MaterialTextView>(R.id.txtDate).text =
                Utils.getDate(content.createdDate.nullSafe(), "dd-MMM-yyyy 'at' hh:mm aa")
            itemView.findViewById<MaterialTextView>(R.id.txtCorrect).text =
                content.sectionHistoryData?.getOrNull(0)?.rightCount.toString().nullSafe()
            itemView.findViewById<MaterialTextView>(R.id.txtinCorrect).text =
                content.sectionHistoryData?.getOrNull(0)?.wrongCount.toString().nullSafe()
            itemView.findViewById<MaterialTextView>(R.id.txtPartial).text =
                content.sectionHistoryData?.getOrNull(0)?.partialCount.toString().nullSafe()
            itemView.findViewById<MaterialTextView>(R.id.txtnotanswered).text =
                content.sectionHistoryData?.getOrNull(0)?.unattendedCount.toString().nullSafe()
            // The score text is the label from resources, a space, then totalMarks of the first
            // section entry.
            itemView.findViewById<MaterialTextView>(R.id.txtscore).text =
                itemView.resources.getString(R.string.str_score) + " " + content.sectionHistoryData?.getOrNull(
                    0
                )?.totalMarks.toString().nullSafe()
            // The listener is set again on each bind, so a recycled row reports the record it now
            // shows.
            itemView.setOnClickListener {
                onStudentClick.invoke(content)
            }
        }
    }

    // 1 = student row, 3 = empty-list placeholder
    override fun getItemViewType(position: Int): Int =
        if (searchableList.isEmpty()) 3 else 1

    /**
     * An empty list still reports one item, so the placeholder has a position 0. For example, 0
     * records give 1 row of type 3, and 4 records give 4 rows of type 1.
     */
    override fun getItemCount(): Int =
        if (searchableList.isEmpty()
                .nullSafe(true)
        ) 1 else searchableList.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun bindCourseContent(itemView: View, studentData: StudentData) {
        /**
         * The container is cleared first so that rebinding a recycled row does not stack chips
         * from its previous record.
         */
        itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).removeAllViews()
        /**
         * Each block that passes its check adds one chip from item_course_content, with an icon
         * drawn to the left of the number.
         */
        if (studentData.customCount.nullSafe(0) > 0) {
            val dataView = getCourseContentView(itemView.context)
            dataView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                studentData.customCount.toString()
            dataView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.test_inactive, 0, 0, 0)
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(dataView)
        }
        if (studentData.customCount.nullSafe(0) > 0) {
            val dataView = getCourseContentView(itemView.context)
            dataView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                studentData.practiceCount.toString()
            dataView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.salf_inactive, 0, 0, 0)
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(dataView)
        }
        if (studentData.practiceCount.nullSafe(0) > 0) {
            val dataView = getCourseContentView(itemView.context)
            dataView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                studentData.adaptiveQuestionAttempt.toString()
            dataView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.practice, 0, 0, 0)
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(dataView)
        }
        if (studentData.timeSpentInAttempt.nullSafe(0) > 0) {
            val dataView = getCourseContentView(itemView.context)
            // The value is divided by 60 and followed by the minutes label.
            dataView.findViewById<MaterialTextView>(R.id.txtContentName).text =
                (studentData.timeSpentInAttempt?.div(60)).toString() + " " + itemView.context.getString(
                    R.string.str_mins
                )
            dataView.findViewById<MaterialTextView>(R.id.txtContentName)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.time, 0, 0, 0)
            itemView.findViewById<FlexboxLayout>(R.id.flexStudentContent).addView(dataView)
        }
    }

    private fun getCourseContentView(context: Context): View {
        // With a null parent, the layout attributes on the XML root are not applied, so the
        // FlexboxLayout gives the chip default layout params when addView is called.
        return LayoutInflater.from(context).inflate(
            R.layout.item_course_content, null,
        )
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // A new list of the records whose "firstName lastName", as the row shows it,
                // contains the query, ignoring case; the full list is left as it is.
                val filterResults = FilterResults()
                // Filter runs this off the main thread. A null or empty query matches every
                // record, since every string contains "". Because the space is part of the
                // searched text, a query can span both names, such as the end of a first name
                // followed by the start of a last name.
                filterResults.values = ArrayList(liststudenttests.filter {
                    (it.firstName + " " + it.lastName).contains(charSequence ?: "", true)
                })
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // The shown rows are swapped on the main thread, where the RecyclerView reads them.
                searchableList = filterResults?.values as ArrayList<Content>
                // Every row is redrawn. An empty result switches the list to the single
                // placeholder row.
                notifyDataSetChanged()
            }
        }
    }

}
