/*
 * Shows a searchable list of courses in a RecyclerView, with a single placeholder row when there
 * is nothing to show. Rows come from searchableList, which starts as a copy of the constructor's
 * listItems. setList replaces its contents and the filter swaps in a new list. getItemCount,
 * getItemViewType and onBindViewHolder all read it, so each change is followed by a notify call.
 * Binding fills the title, publisher, cover image, a draft badge and a row of content-count chips,
 * and forwards taps to onCourseItemClick. Filtering always searches listItems, not the rows
 * currently shown.
 */
package study.pedagogy.partner.dashboard.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.AccountInformation
import study.pedagogy.partner.api.model.BrandInfoRes
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility

/**
 * Takes the full course list, a row-tap callback and a header-view callback; mContext supplies the
 * string resources for the first three count labels.
 */
class CourseAdapter(
    val mContext: Context,
    private var listItems: ArrayList<Course> = ArrayList(),
    private val onCourseItemClick: (course: Course) -> Unit,
    private val onHeaderViewClick: (view: View) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows actually displayed; positions given by the RecyclerView index into this list, so every
     * replacement here is paired with a notify call.
     */
    private var searchableList: ArrayList<Course> = ArrayList()

    // 0 shows the header actions, 1 hides them
    var hideHeaderView = 0
    private var brandInfo: BrandInfoRes? = null
    private val loginData: AccountInformation? =
        SharedPreferenceUtil.getLoginData().accountInformation

    init {
        // Brand info starts from whatever value the LiveData currently holds, which is null if
        // nothing has been set yet.
        brandInfo = SharedPreferenceUtil.brandInfoLiveData.value
        // Seeding the shown rows from listItems means a new adapter displays the full list before
        // any filter or setList call.
        searchableList.addAll(listItems)
    }

    /**
     * Only position 0 is rebound when notifyAdapter is true; passing false just stores the value
     * for the next bind.
     */
    fun setBrandInfo(brandInfo: BrandInfoRes?, notifyAdapter: Boolean) {
        this.brandInfo = brandInfo
        if (notifyAdapter)
            notifyItemChanged(0)
    }

    /**
     * Only the shown rows are replaced; listItems keeps the constructor's courses, so the next
     * filter call rebuilds searchableList from those rather than from listCourse.
     */
    fun setList(listCourse: ArrayList<Course>) {
        searchableList.clear()
        searchableList.addAll(listCourse)
        notifyDataSetChanged()
    }


    /**
     * Stores the flag as 0 (shown) or 1 (hidden) and rebinds every row, since notifyDataSetChanged
     * is used rather than a targeted change.
     */
    fun setHeader(setHeader: Boolean) {
        if (setHeader)
            hideHeaderView = 0
        else
            hideHeaderView = 1
        notifyDataSetChanged()

    }

    // View types: 3 = empty list, 5 = course pack, 6 = course
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // Any type other than 5 or 6, including 3, inflates the empty-search layout; every holder
        // is a plain ItemViewHolder, so binding looks its views up by id each time.
        return when (viewType) {
            5 -> {
                view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_course_pack, viewGroup, false)
                ItemViewHolder(view)
            }
            6 -> {
                view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_my_course, viewGroup, false)
                ItemViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.empty_search_course, viewGroup, false)
                ItemViewHolder(view)
            }
        }
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            3 -> {
                viewHolder.itemView.findViewById<MaterialTextView>(R.id.txtEmptyMessage).text =
                    "No courses available"
            }
            6 -> {
                val view = viewHolder.itemView
                // The course is read at the holder's adapter position, which matches position
                // while no change is pending.
                val course = searchableList[viewHolder.adapterPosition]
                val btnCourseStatus = view.findViewById<MaterialButton>(R.id.btnDraft)
                // The item-title label is always hidden in plain course rows.
                view.findViewById<MaterialTextView>(R.id.txtItemTitle).visibility = View.GONE
                view.findViewById<MaterialTextView>(R.id.txtTitle).text =
                    course.name
                // Publisher visibility is set in both branches because a recycled holder keeps
                // whatever state the previous course left behind.
                if (TextUtils.isEmpty(course.publisher)) {
                    view.findViewById<MaterialTextView>(R.id.txtPublisher).visibility =
                        View.GONE
                } else {
                    view.findViewById<MaterialTextView>(R.id.txtPublisher).visibility = View.VISIBLE
                    view.findViewById<MaterialTextView>(R.id.txtPublisher).text =
                        course.publisher
                }
                // The logo is passed together with a cover built from the course name by
                // getDefaultCourseCover.
                Utils.setImageToImageView(
                    view.context,
                    view.findViewById(R.id.imgCourse),
                    course.logo,
                    Utils.getDefaultCourseCover(course.name)
                )

                bindCourseContent(view, course)
                // The draft badge shows only for a status exactly equal to "DRAFT"; the comparison
                // is case-sensitive, so "draft" hides it.
                setVisibility(btnCourseStatus, course.status == "DRAFT")
                // The listener captures this course at bind time; rebinding the holder replaces
                // both the course and the listener.
                view.setOnClickListener {
                    onCourseItemClick.invoke(course)
                }
            }


            5 -> {
                val view = viewHolder.itemView
                val course = searchableList[viewHolder.adapterPosition]

                val txtTitle = view.findViewById<MaterialTextView>(R.id.txtItemTitle)
                val btnCourseStatus = view.findViewById<MaterialButton>(R.id.btnDraft)
                // In pack rows the item-title label appears only when the course is flagged as a
                // header.
                setVisibility(txtTitle, course.isHeader)
                view.findViewById<MaterialTextView>(R.id.txtTitle).text =
                    course.name
                if (TextUtils.isEmpty(course.publisher)) {
                    view.findViewById<MaterialTextView>(R.id.txtPublisher).visibility =
                        View.GONE
                } else {
                    view.findViewById<MaterialTextView>(R.id.txtPublisher).visibility = View.VISIBLE
                    view.findViewById<MaterialTextView>(R.id.txtPublisher).text =
                        course.publisher
                }
                Utils.setImageToImageView(
                    view.context,
                    view.findViewById(R.id.imgCourse),
                    course.logo,
                    Utils.getDefaultCourseCover(course.name)
                )

                bindCourseContent(view, course)
                setVisibility(btnCourseStatus, course.status == "DRAFT")
                view.setOnClickListener {
                    onCourseItemClick.invoke(course)
                }
            }
        }
    }


    override fun getItemViewType(position: Int): Int {
        // Example: with 0 courses the single row reported by getItemCount gets type 3; with 4
        // courses every row gets type 6.
        return if (searchableList.isEmpty())
            3
        else
            6
    }

    /**
     * Sets the create-test and live-classroom buttons from DashboardActivity's static flags, then
     * lets hideHeaderView override them. With 0, create-test follows showCreateTestButton again
     * and live-classroom is forced visible regardless of isAllowedLiveClassFeature. With 1, both
     * are hidden.
     */
    private fun setHeaderView(view: View) {
        val btnCreateTest = view.findViewById<MaterialButton>(R.id.btnCreateTest)
        setVisibility(btnCreateTest, DashboardActivity.showCreateTestButton)
        val btLiveClassRoom = view.findViewById<MaterialButton>(R.id.btLiveClassRoom)
        setVisibility(btLiveClassRoom, DashboardActivity.isAllowedLiveClassFeature)
        if (hideHeaderView == 0) {
            setVisibility(btnCreateTest, DashboardActivity.showCreateTestButton)
            view.findViewById<MaterialButton>(R.id.btLiveClassRoom).visibility =
                View.VISIBLE
        } else {
            view.findViewById<MaterialButton>(R.id.btnCreateTest).visibility =
                View.GONE
            view.findViewById<MaterialButton>(R.id.btLiveClassRoom).visibility =
                View.GONE
        }
    }


    /**
     * Rebuilds the content chips in a fixed order: reading, MCQs, tests, flash cards and videos.
     * Each chip is an inflated item_course_content view with a count label and its own icon on the
     * left.
     */
    private fun bindCourseContent(itemView: View, course: Course) {
        // Clearing first matters because holders are recycled; without it, chips from earlier
        // binds would pile up in the same flexbox.
        itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).let { flexBox ->
            flexBox.removeAllViews()
            // Each count is tested with >= 0, so a count of 0 still adds a chip, for example "0"
            // followed by the reading label.
            if (nullSafe(course.books, 0) >= 0) {
                getCourseContentView(itemView.context).let {
                    it.findViewById<MaterialTextView>(R.id.txtContentName).text =
                        "${nullSafe(course.books, 0)} ${mContext.getString(R.string.txtReading)}"
                    it.findViewById<MaterialTextView>(R.id.txtContentName)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_reading,
                            0,
                            0,
                            0
                        )
                    itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).addView(it)
                }
            }
            if (nullSafe(course.questions, 0) >= 0) {
                getCourseContentView(itemView.context).let {
                    // Every label is the count, a space, then the string resource, e.g. 12
                    // questions gives "12" plus the MCQs text.
                    it.findViewById<MaterialTextView>(R.id.txtContentName).text =
                        "${nullSafe(
                            course.questions,
                            0
                        )} ${mContext.getString(R.string.txtMCQs)}"
                    it.findViewById<MaterialTextView>(R.id.txtContentName)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_questions_gray,
                            0,
                            0,
                            0
                        )
                    itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).addView(it)
                }
            }
            if (nullSafe(course.testCount, 0) >= 0) {
                getCourseContentView(itemView.context).let {
                    it.findViewById<MaterialTextView>(R.id.txtContentName).text = "${
                        nullSafe(
                            course.testCount,
                            0
                        )
                    } ${mContext.getString(R.string.txtTests)}"
                    it.findViewById<MaterialTextView>(R.id.txtContentName)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_test_gray,
                            0,
                            0,
                            0
                        )
                    itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).addView(it)
                }
            }
            if (nullSafe(course.flashCardCount, 0) >= 0) {
                getCourseContentView(itemView.context).let {
                    it.findViewById<MaterialTextView>(R.id.txtContentName).text = "${
                        nullSafe(
                            course.flashCardCount,
                            0
                        )
                    } ${itemView.context.getString(R.string.txtFlashCards)}"
                    it.findViewById<MaterialTextView>(R.id.txtContentName)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_flashcards,
                            0,
                            0,
                            0
                        )
                    itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).addView(it)
                }
            }
            if (nullSafe(course.videos, 0) >= 0) {
                getCourseContentView(itemView.context).let {
                    it.findViewById<MaterialTextView>(R.id.txtContentName).text = "${
                        nullSafe(
                            course.videos,
                            0
                        )
                    } ${itemView.context.getString(R.string.txtVideos)}"
                    it.findViewById<MaterialTextView>(R.id.txtContentName)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_videos,
                            0,
                            0,
                            0
                        )
                    itemView.findViewById<FlexboxLayout>(R.id.flexCourseContent).addView(it)
                }
            }
        }
    }

    private fun getCourseContentView(context: Context): View {
        // Inflating with a null parent means the layout's root layout_ attributes are not applied;
        // addView without params gives the chip the flexbox's default layout params.
        return LayoutInflater.from(context).inflate(R.layout.item_course_content, null)
    }


    override fun getItemCount(): Int {
        // An empty list still reports one row so the type-3 placeholder can show "No courses
        // available"; for example, 3 courses give 3 rows and 0 courses give 1.
        return if (!searchableList.isEmpty()) searchableList.size else 1
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on Filter's worker thread, so it only reads listItems and builds a fresh list,
             * leaving searchableList to publishResults.
             */
            protected override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filteredList = ArrayList<Course>()
                // A null query or one made only of whitespace returns every course in listItems.
                if (constraint == null || constraint.isBlank()) {
                    filteredList.addAll(listItems)
                } else {
                    // A name matches when it contains the query ignoring case: "bio" matches
                    // "Intro to Biology". A null name yields null from the safe call, which is
                    // handed to nullSafe with false as its fallback.
                    filteredList.addAll(listItems.filter {
                        nullSafe(
                            it.name?.contains(constraint.toString(), true),
                            false
                        )
                    })
                }

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            protected override fun publishResults(
                constraint: CharSequence?,
                results: FilterResults
            ) {
                // The rows shown are swapped on the main thread, where the RecyclerView reads them.
                searchableList = results.values as ArrayList<Course>
                // Everything is rebound because the new list can differ from the old one in both
                // size and order.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Holds only the item view; all view lookups happen in onBindViewHolder.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
