/*
 * Shows live classes in a RecyclerView, one expandable row per class, or a single placeholder row
 * when the shown list is empty. Rows read from searchableList, which starts as a copy of
 * listItems. setLiveClassList and the text filter replace it, and applyFilter refills it in place.
 * Text search always filters listItems, while applyFilter narrows whatever searchableList holds at
 * that moment, so calling it twice narrows further. Taps on a row's three action views call
 * onClassItemClick with the class and a code of 1, 2 or 3.
 */
package study.pedagogy.partner.coursedetails.students.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textview.MaterialTextView
import java.util.Calendar
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.LiveClassInfo
import study.pedagogy.partner.liveclassroom.LiveClassTopicListActivity
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.DateTimeUtil
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe

/**
 * listCourse and listGroup are lookup tables that bindCourseContent uses to turn course and group
 * ids into display names.
 */
class LiveClassTopicAdapter(
    val mContext : Context,
    private var listItems: ArrayList<LiveClassInfo> = ArrayList(),
    private val listCourse : ArrayList<Course> = ArrayList(),
    private val listGroup: ArrayList<Group> = ArrayList(),
    private val listCourseSel: ArrayList<Course> = ArrayList(),
    private val listGroupSel: ArrayList<Group> = ArrayList(),
    private val onClassItemClick: (LiveClassInfo,Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),Filterable {

    /**
     * A new list built from listItems, so applyFilter's in-place clearing and refilling never
     * changes listItems itself.
     */
    private var searchableList = ArrayList(listItems)
    /**
     * Adapter position of the one expanded row, or -1 when none is expanded, so at most one row
     * shows lytExpand at a time.
     */
    private var selectedPos : Int = -1

    /**
     * The passed list is kept by reference, not copied. applyFilter clears and refills it in
     * place. listItems is not replaced, so text search still runs over the list given at
     * construction.
     */
    fun setLiveClassList(listItems : ArrayList<LiveClassInfo>){
        this.searchableList =listItems
        notifyDataSetChanged()
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // View type TYPE_ITEM is a class row, EMPTY_VIEW is the empty placeholder
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * An unknown view type falls back to the same placeholder layout as EMPTY_VIEW, so every
         * holder is an ItemViewHolder. Binding tells the two kinds apart only through
         * getItemViewType.
         */
        return when (viewType) {
            TYPE_ITEM -> {
                val v =
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.item_live_class, viewGroup, false)
                ItemViewHolder(v)
            }
            EMPTY_VIEW -> {
                val v =
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(v)
            }
            else -> {
                val v =
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(v)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_ITEM -> {
                val itemView = viewHolder.itemView
                val item : LiveClassInfo = searchableList[viewHolder.adapterPosition]

                itemView.findViewById<MaterialTextView>(R.id.tv_name).text = item.topic

                // Only the text before the first "." is kept, so a fractional-seconds suffix is
                // dropped. A null time becomes one empty piece, so [0] always exists. The start
                // time feeds tvfromDate.
                val startParts = item.startTime.nullSafe().split(".")
                val endParts = item.endTime.nullSafe().split(".")

                itemView.findViewById<MaterialTextView>(R.id.tvfromDate).text = DateTimeUtil.formatUTCDateToLocalLiveClass(startParts[0], "yyyy-MM-dd hh:mm a").toString()
                itemView.findViewById<MaterialTextView>(R.id.tvtoDate).text = DateTimeUtil.formatUTCDateToLocalLiveClass(endParts[0], "yyyy-MM-dd hh:mm a").toString()

                // The same trimmed start text is parsed to a local Calendar. If the class starts
                // later than now, tvItem2 and its divider are shown, so action 2 can only be
                // tapped for classes that have not begun.
                val cal = DateTimeUtil.getLocalCalendarFromUTCDateLiveClass(startParts[0])
                if (cal.timeInMillis > Calendar.getInstance().timeInMillis){
                    itemView.findViewById<MaterialTextView>(R.id.tvItem2).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.line2).visibility = View.VISIBLE
                }else{
                    itemView.findViewById<MaterialTextView>(R.id.tvItem2).visibility = View.GONE
                    itemView.findViewById<View>(R.id.line2).visibility = View.GONE
                }

                // Expansion follows selectedPos, so a recycled view is reset to collapsed unless
                // its position is the selected one.
                if(position == selectedPos){
                    itemView.findViewById<LinearLayout>(R.id.lytExpand).visibility = View.VISIBLE

                } else {
                    itemView.findViewById<LinearLayout>(R.id.lytExpand).visibility = View.GONE
                }

                bindCourseContent(itemView,item)


                // Tapping the header toggles expansion. Example: with selectedPos 2, tapping row 2
                // gives -1, and tapping row 5 gives 5, which collapses row 2.
                itemView.findViewById<LinearLayout>(R.id.lLHeader).setOnClickListener {
                    selectedPos = if(selectedPos == position){
                        // close this
                        -1
                    }else{
                        // open this, close previous
                        position
                    }

                    // A full refresh is needed because the previously open row must also rebind so
                    // it collapses.
                    notifyDataSetChanged()
                }

                // Listeners are set again on each bind and replace those from the item this view
                // showed before, so a tap reports the item bound now.
                itemView.findViewById<MaterialTextView>(R.id.tvItem1).setOnClickListener {
                    onClassItemClick.invoke(item,1)
                }
                itemView.findViewById<MaterialTextView>(R.id.tvItem2).setOnClickListener {
                    onClassItemClick.invoke(item,2)
                }
                itemView.findViewById<MaterialTextView>(R.id.tvItem3).setOnClickListener {
                    onClassItemClick.invoke(item,3)
                }
            }
            EMPTY_VIEW -> {
                val itemView = viewHolder.itemView
                itemView.findViewById<MaterialTextView>(R.id.txtTestRecord).text= itemView.context.getString(R.string.src_no_records_available)
            }
        }
    }

    /**
     * An empty list yields one placeholder row of type EMPTY_VIEW.
     */
    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, not on position, which matches
        // getItemCount returning 1 in that case.
        return if (searchableList.isEmpty()) {
            EMPTY_VIEW
        } else {
            TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return if (!searchableList.isEmpty()) searchableList.size else 1
    }

    /**
     * Rebuilds the flexbox of course views for one class. It adds one inflated view per course
     * relation, showing the course name from listCourse and, when any match, the group names from
     * listGroup.
     */
    private fun bindCourseContent(itemView: View, liveClassInfo: LiveClassInfo) {
        // Clearing first is needed because a recycled row still holds the course views of the
        // class it showed before.
        itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).removeAllViews()

        if (liveClassInfo.courseStudentGrpRels.nullSafe().size > 0) {

            liveClassInfo.courseStudentGrpRels?.forEach { courseStudent ->

                val v = getCourseContentView(itemView.context)
                // A course id with no match in listCourse leaves this text null, so no name is
                // shown.
                v.findViewById<MaterialTextView>(R.id.txtCourseName).text = listCourse.firstOrNull { it.id == courseStudent.courseId }?.name

                val listStudentGroupName : ArrayList<String> = arrayListOf()
                // Each group id is converted with toInt and compared with groupid. The
                // GROUP_ALL_ID group is never named, and ids with no match are skipped.
                courseStudent.studentGroupIds?.forEach {  studentGroupId->

                    val group = listGroup.firstOrNull { it.groupid != null && it.groupid == studentGroupId.toInt() && it.groupid != LiveClassTopicListActivity.GROUP_ALL_ID }

                    group?.groupName?.let { listStudentGroupName.add(it) }
                }

                // When no group matched, txtGroupName keeps its inflated state. Example: matched
                // groups named A and B give "- A,B".
                if(listStudentGroupName.size >0){
                    v.findViewById<MaterialTextView>(R.id.txtGroupName).let {
                        it.text = "- "+listStudentGroupName.joinToString(",")
                    }
                }

                itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).addView(v)
            }
        }
    }

    private fun getCourseContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.item_live_class_content,null)
    }


    /**
     * Builds a new Filter on each call. Filtering reads listItems and publishing replaces
     * searchableList.
     */
    override fun getFilter(): Filter {

        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {

                // The result is a new list, so listItems is left unchanged. A null constraint
                // becomes the text "null" through Kotlin's nullable toString.
                val filteredList = ArrayList(listItems.filter { it.topic?.containWithCase(constraint.toString(),true).nullSafe() })

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The shown list is swapped here, on the main thread, where the RecyclerView reads it.
                searchableList = results?.values as ArrayList<LiveClassInfo>
                // A full refresh is used because any rows may have been added or removed.
                notifyDataSetChanged()
            }

        }

    }

    /**
     * Narrows searchableList in place to classes linked to selCourse. If groups are given, it
     * keeps only those classes also linked to at least one of them.
     */
    fun applyFilter(

        selCourse: Course,
        listSelectedGroup: ArrayList<Group>
    ) {
        // A class passes when any of its course relations carries selCourse's id. Example:
        // relations with course ids 3 and 7 pass for course 7.
        val listOfCourse = searchableList.filter { it.courseStudentGrpRels.nullSafe().map{ it.courseId }.contains(selCourse.id)  }

        // With no groups selected, the course match alone decides.
        if(listSelectedGroup.size == 0){
            // listOfCourse is a separate list made by filter, so clearing searchableList first
            // does not empty it.
            searchableList.clear()
            searchableList.addAll(listOfCourse)
        }else {

            searchableList.clear()
            val filterGroupData = arrayListOf<LiveClassInfo>()
            // Each selected group adds every course-matched class whose relations list that
            // group's id. A class matching two groups is added twice here.
            listSelectedGroup.forEach { group ->

                val filterGroup = listOfCourse.filter {
                    val grpIdList = it.courseStudentGrpRels.nullSafe().flatMap { it.studentGroupIds.nullSafe() }
                    grpIdList.contains(group.groupid)

                }
                filterGroupData.addAll(filterGroup)
            }

            // distinctBy keeps the first entry for each id, so each class appears once, in the
            // order of the first group that matched it.
            searchableList.addAll(filterGroupData.distinctBy {  it.id })
        }

        notifyDataSetChanged()
    }

}
