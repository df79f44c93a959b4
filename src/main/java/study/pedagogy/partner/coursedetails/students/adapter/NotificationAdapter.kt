/*
 * Shows notifications in a RecyclerView, and shows a single placeholder row when there is nothing
 * to show. Rows come from searchableList, which is filled from listItems at construction and
 * replaced whole by setNotificationList. getItemCount, getItemViewType and onBindViewHolder all
 * read that one list, so they stay consistent with each other. Each notification row gets its
 * title, message, sender, recipient count, a formatted creation date and a status label. It then
 * gets one inflated chip per course content entry, placed in a flex layout.
 */
package study.pedagogy.partner.coursedetails.students.adapter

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

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.Notification
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe

class NotificationAdapter(
    val mContext: Context,
    private var listItems: ArrayList<Notification> = arrayListOf(),
    private val listCourse: ArrayList<Course> = arrayListOf(),
    private val listGroup: ArrayList<Group> = arrayListOf(),
    private val listCourseSel: ArrayList<Course> = arrayListOf(),
    private val listGroupSel: ArrayList<Group> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Backing list for every count and bind. listItems is copied into it only once, in init, so
     * later changes to listItems are not shown.
     */
    private var searchableList = arrayListOf<Notification>()

    init {
        searchableList.addAll(listItems)
    }


    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show on the next redraw. notifyDataSetChanged makes every visible row rebind.
     */
    fun setNotificationList(listItems: ArrayList<Notification>) {
        this.searchableList = listItems
        notifyDataSetChanged()
    }

    /**
     * The view type picks the layout: EMPTY_VIEW and any unknown type get the placeholder layout,
     * and TYPE_ITEM gets the notification row. All of them use the same plain ItemViewHolder,
     * because binding works on itemView directly.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            EMPTY_VIEW -> {
                val mInflater = LayoutInflater.from(viewGroup.context)
                val view = mInflater.inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(view)
            }
            TYPE_ITEM -> {
                val mInflater = LayoutInflater.from(viewGroup.context)
                val view = mInflater.inflate(R.layout.item_notification, viewGroup, false)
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
        when (getItemViewType(position)) {
            TYPE_ITEM -> viewHolder.itemView.apply {
                // Views are looked up by id on every bind instead of being held in the view
                // holder.
                val data = searchableList[viewHolder.adapterPosition]

                findViewById<MaterialTextView>(R.id.tv_name).text = data.title.toString()
                findViewById<MaterialTextView>(R.id.txtData).text = data.message.toString()
                findViewById<MaterialTextView>(R.id.tvEmail).text = data.sender.toString()
                findViewById<MaterialTextView>(R.id.tvRecipientsVal).text = data.recipientCount.toString()
                findViewById<MaterialTextView>(R.id.tvfromDate).text = Utils.getDate(data.createdDate.nullSafe(),"dd-MMM-yyyy 'at' hh:mm aa")
                // Status 1 shows Success and 2 shows Warning. Any other value, including a missing
                // status, shows Pending; for example, status 3 reads Pending.
                if(data.status== 1){
                findViewById<MaterialTextView>(R.id.tvstatus).text = "Success"
                }else if(data.status== 2){
                    findViewById<MaterialTextView>(R.id.tvstatus).text = "Warning"
                }else{
                    findViewById<MaterialTextView>(R.id.tvstatus).text = "Pending"
                }
                // Must run on every bind, because the chip container of a recycled row still holds
                // chips from the notification it showed before.
                bindCourseContent(this, data)
                findViewById<LinearLayout>(R.id.lLHeader).setOnClickListener {
                }
            }

            // The placeholder row only needs its message text set.
            EMPTY_VIEW -> viewHolder.itemView.apply {
                findViewById<MaterialTextView>(R.id.txtTestRecord).text = context.getString(R.string.src_no_records_available)
            }
        }
    }

    /**
     * The position is ignored: while the list is empty every position is EMPTY_VIEW, otherwise
     * every position is TYPE_ITEM.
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
     * An empty list reports 1 so that the placeholder row still appears; for example, 0
     * notifications give 1 row and 5 give 5 rows.
     */
    override fun getItemCount(): Int {
        return if (!searchableList.isEmpty()) searchableList.size else 1
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Clears the flex container first so that chips do not pile up across rebinds. It then adds
     * one chip per contentDetail entry, showing the course name and, after a dash, the group
     * names. A null or empty contentDetail leaves the container empty.
     */
    private fun bindCourseContent(itemView: View, notiInfo: Notification) {
        with(itemView) {
            findViewById<FlexboxLayout>(R.id.flexCourseContent).removeAllViews()
            if (notiInfo.contentDetail.nullSafe().size > 0) {
                notiInfo.contentDetail.nullSafe().forEach { courseContent ->
                    with(itemView) {
                        val courseContentView = getCourseContentView(context)
                        courseContentView.findViewById<MaterialTextView>(R.id.txtCourseName).text = courseContent.courseName
                        courseContentView.findViewById<MaterialTextView>(R.id.txtGroupName).text =
                            "- " + courseContent.groupNames
                        findViewById<FlexboxLayout>(R.id.flexCourseContent).addView(courseContentView)
                    }
                }
            }
        }
    }


    /**
     * Inflating with no parent means the layout_ attributes on the chip's root in XML are not
     * applied, and the flex layout gives it default params on addView.
     */
    private fun getCourseContentView(
        context: Context
    ): View {
        return LayoutInflater.from(context)
            .inflate(
                R.layout.item_live_class_content,
                null
            )
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                filterResults.values = searchableList

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                notifyDataSetChanged()
            }
        }
    }

    fun applyFilter(selCourse: Course, listSelectedGroup: ArrayList<Group>) {
        notifyDataSetChanged()
    }

}
