/*
 * Lists the courses whose questions can be added to a test section, loads them through the view
 * model for the intent's course id, and lets the list be narrowed by search text or by subject
 * tags. The response is filtered into listCourse, and the lazily built adapter reads that same
 * list, so bindList only needs to attach or refresh it. Tags found in those courses fill listTags,
 * which the filter dialog edits in place. Choosing a course, or getting no usable course, opens
 * CourseIndexListActivity. A result from there with request code 105 can close this screen as
 * well.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import kotlinx.android.synthetic.main.activity_course_list_for_select_ques.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CourseAtg
import study.pedagogy.partner.api.model.CourseListForSelectQuesRes
import study.pedagogy.partner.api.model.SelectedQuestionInfo
import study.pedagogy.partner.api.model.Tag
import study.pedagogy.partner.api.model.TestSection
import study.pedagogy.partner.createtest.adapter.SelectCourseForAtgListAdapter
import study.pedagogy.partner.createtest.dialog.TagFilterDialog
import study.pedagogy.partner.createtest.viewmodel.CourseListForSelectQuesViewModel
import study.pedagogy.partner.util.KEY_SUBJECT
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.setVisibility

class CourseListForSelectQuesActivity : BaseActivity() {

    private val courseListForSelectQuesViewModel: CourseListForSelectQuesViewModel by viewModels()
    /**
     * Built on first use around listCourse itself, so items added to listCourse later show up
     * after notifyDataSetChanged.
     */
    private val selectCourseForAtgListAdapter: SelectCourseForAtgListAdapter by lazy { getAdapter() }
    private val courseId: String by lazy {
        intent.getStringExtra("courseId").nullSafe()
    }
    private val courseName: String by lazy {
        intent.getStringExtra("courseName").nullSafe()
    }
    private val testSection: TestSection? by lazy {
        intent.getParcelableExtra("sectionObj")
    }
    /**
     * Course ids passed by the caller; when non-empty, prepareNBindCourseList keeps only courses
     * whose id is in this list.
     */
    private val listCourseIdOfSelectedQues: ArrayList<String> by lazy {
        intent.getStringArrayListExtra("courseIdList").nullSafe()
    }
    /**
     * Never sent on whole: openCourseIndexListScreen forwards only the entries whose mappingId
     * equals the chosen course id.
     */
    private val listSelectedQuesInfo: ArrayList<SelectedQuestionInfo> by lazy {
        intent.getParcelableArrayListExtra<SelectedQuestionInfo>("selectedQuestionInfoList").nullSafe()
    }

    companion object {
        /**
         * The extra keys written here must match the keys read by the lazy fields above; the
         * activity is started without asking for a result.
         */
        fun start(
            context: Context, courseId: String, courseName: String, testSection: TestSection?,
            listCourseIdOfSelectedQues: ArrayList<String>,
            listSelectedQuesInfo: ArrayList<SelectedQuestionInfo>
        ) {
            val intent = Intent(context, CourseListForSelectQuesActivity::class.java)
            intent.apply {
                putExtra("courseId", courseId)
                putExtra("courseName", courseName)
                putExtra("sectionObj", testSection)
                putExtra("courseIdList", listCourseIdOfSelectedQues)
                putExtra("selectedQuestionInfoList", listSelectedQuesInfo)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list_for_select_ques)
        init()
    }

    private fun init() {
        setupToolbar()
        setSearchEvent()
        getATGCourseList()
    }

    private fun setupToolbar() {
        txtMainHeader.text = getString(R.string.txtSelectCourse)
        txtSubTopHeader.text = testSection?.name
        txtSubTopHeader.visible()

        imgLeft.gone()
        imgRight.visible()
        imgRight.setImageResource(R.drawable.ic_close)

        // The activity is the click listener for both icons; onClick routes each click by view id.
        imgRight.setOnClickListener(this)
        imgFilter.setOnClickListener(this)
    }

    private fun setSearchEvent() {
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Kept as the current search text, and the adapter's filter runs on each change.
                searchString = s?.toString().nullSafe()
                selectCourseForAtgListAdapter.filter.filter(searchString)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.imgRight -> {
                onBackPressed()
            }
            R.id.imgFilter -> {
                showTagFilterDialog()
            }
        }
    }

    private fun showTagFilterDialog() {
        TagFilterDialog.show(
            this, listTags
        ) { mapOfSelectedTagList ->
            //clear search edittext on apply button click

            edtSearch.setText("")
            // Applying the dialog first clears the search box, then marks each tag selected only
            // when its id is a key of the returned map, so the dialog reopens with the same
            // choice.
            run loop@{
                listTags.forEach { tag ->
                    tag.isSelected = mapOfSelectedTagList.containsKey(tag.id)
                    Logger.v(
                        "CourseList",
                        "onApply() clicked : " + tag.value + " : " + tag.isSelected
                    )
                }
            }

            // Builds the union of courses for all selected tags; a course carrying two selected
            // tags is added once per tag here.
            val listOfSelectedTagsCourseList: ArrayList<CourseAtg> = ArrayList<CourseAtg>()
            if (mapOfSelectedTagList.isNotEmpty()) {
                run loop@{
                    mapOfSelectedTagList.entries.forEach { entry ->
                        val listCoursesForTagId = ArrayList<CourseAtg>()
                        // A course matches when its KEY_SUBJECT tag map has the tag id as a key; a
                        // course with no tags or no such map counts as no match through nullSafe.
                        listCourse.forEach { course ->
                            if (course.tags?.get(KEY_SUBJECT)
                                    ?.containsKey(entry.key)
                                    .nullSafe()
                            ) {
                                listCoursesForTagId.add(course)
                            }
                        }
                        listOfSelectedTagsCourseList.addAll(
                            listCoursesForTagId
                        )
                    }
                }

                // to avoid duplicate course detail list.
                selectCourseForAtgListAdapter.setListItems(listOfSelectedTagsCourseList.distinctBy {
                    // Example: tags A and B selected and course X has both, so X is in the list
                    // twice; distinctBy on id keeps only the first.
                    it.id
                })

                // A tinted filter icon marks that a tag filter is active; the else branch removes
                // the tint.
                imgFilter.setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    ), PorterDuff.Mode.SRC_IN
                )
            } else {
                imgFilter.colorFilter = null
                // No tag selected, so the full unfiltered course list is restored.
                selectCourseForAtgListAdapter.setListItems(listCourse)
            }
        }
    }


    private val listCourse: ArrayList<CourseAtg> = arrayListOf()
    private var searchString: String = ""
    private fun getATGCourseList() {
        // When offline, only a toast is shown and nothing is observed, so the list stays empty.
        if (!Utils.isOnLine(this)) {
            showToast(
                getString(
                    R.string.error_msg_no_internet_connection
                )
            )
            return
        }
        courseListForSelectQuesViewModel.getAtgCourseList(courseId)
            .observe(this) { response ->
                response?.let {
                    when (it) {
                        is ApiResponse.Loading -> {
                            showProgress()
                        }
                        is ApiResponse.Success -> {
                            // The data is cast to CourseListForSelectQuesRes and passed on only
                            // when isSuccess returns true for it; otherwise the screen just hides
                            // progress.
                            hideProgress()
                            (it.data as CourseListForSelectQuesRes).takeIf { isSuccess(it) }
                                ?.let {
                                    prepareNBindCourseList(it)
                                }
                        }
                        is ApiResponse.Error -> {
                            // Failures are shown as a toast with the message ErrorHandler builds
                            // from the exception.
                            hideProgress()
                            showToast(
                                ErrorHandler.getErrorMessage(
                                    this,
                                    it.exception
                                )
                            )
                        }
                    }
                }
            }
    }

    private fun prepareNBindCourseList(courseListResponse: CourseListForSelectQuesRes) {

        // Courses with no questions are always dropped. Example: ids ["c1"] and a response of c1
        // (5 questions), c2 (3) gives only c1; with an empty id list it gives c1 and c2.
        if (listCourseIdOfSelectedQues.isNotEmpty())
            listCourse.addAll(courseListResponse.courseListForSelectQues?.courseList.nullSafe()
                .filter {
                    listCourseIdOfSelectedQues.contains(it.id) && it.questions.nullSafe() > 0
                })
        else
            listCourse.addAll(courseListResponse.courseListForSelectQues?.courseList.nullSafe()
                .filter {
                    it.questions.nullSafe() > 0
                })

        // With nothing to choose from, the screen skips ahead to the course index of the intent's
        // course and finishes itself.
        if (listCourse.isEmpty()) {
            openCourseIndexListScreen(courseId, courseName, shouldFinishActivity = true)
        } else {
            parseTagsInCourseList()
            bindList()
        }
    }

    private fun parseTagsInCourseList() {

        // Keyed by tag id, so putAll merges tags from all courses and an id repeated across
        // courses appears once, with the last course's value winning.
        val mapTags: HashMap<String, String> = HashMap()


        try {
            listCourse.forEach {
                // Only the KEY_SUBJECT map of each course's tags is read; any other tag groups are
                // ignored.
                if (it.tags != null && it.tags?.size.nullSafe() > 0) {
                    val map = it.tags?.get(KEY_SUBJECT)
                    if (map != null && map.size > 0) {

                        map.entries.forEach { mapEntry ->
                            Logger.v(
                                "TagList",
                                "TagKey: ${mapEntry.key} : ${mapEntry.value}"
                            )
                        }

                        //make a list tag unique.
                        mapTags.putAll(map)
                    }
                }
            }

            mapTags.entries.forEach { mapEntry ->
                Logger.v("TagList", "Merge TagKey: ${mapEntry.key} : ${mapEntry.value}")
            }

        } catch (e: Exception) {
            // A failure while merging is only printed; listTags is still rebuilt from whatever was
            // merged before it.
            e.printStackTrace()
        }


        // listTags is cleared and refilled in place so the filter dialog keeps working on the same
        // list object, and the filter icon is shown only when there is at least one tag.
        listTags.clear()
        listTags.addAll(mapTags.map {
            Tag(
                id = it.key,
                value = it.value
            )
        })
        imgFilter.setVisibility(listTags.isNotEmpty())
    }

    private fun getAdapter(): SelectCourseForAtgListAdapter {
        // A tap passes the course's infinity pass list and keeps this screen open, unlike the
        // empty-list case.
        return SelectCourseForAtgListAdapter(listCourse) { _, course ->
            openCourseIndexListScreen(
                course.id.nullSafe(), course.courseName.nullSafe(),
                course.infinityPassList.nullSafe(), shouldFinishActivity = false
            )
        }
    }


    private fun openCourseIndexListScreen(
        courseId: String,
        courseName: String,
        listCourseInfinityPassId: ArrayList<String> = arrayListOf(),
        shouldFinishActivity: Boolean
    ) {
        // testId falls back through nullSafe when there is no section, and the selected question
        // info is narrowed to entries whose mappingId matches the course being opened.
        CourseIndexListActivity.startActivityForResult(
            this,
            courseId,
            courseName,
            testId = testSection?.testId.nullSafe(),
            listSelectedQuesInfo = listSelectedQuesInfo.filter { it.mappingId == courseId }
                .nullSafe() as ArrayList<SelectedQuestionInfo>,
            listCourseInfinityPassId = listCourseInfinityPassId

        )
        // Only the automatic jump for an empty list finishes here; a user's pick leaves this
        // screen on the back stack.
        if (shouldFinishActivity)
            finish()
    }


    private fun bindList() {
        // The first call attaches the adapter; later calls refresh it, because it already reads
        // listCourse.
        if (rvCourseList.adapter == null) rvCourseList.adapter = selectCourseForAtgListAdapter
        else selectCourseForAtgListAdapter.notifyDataSetChanged()
    }


    /**
     * Shared between parseTagsInCourseList, which fills it, and the tag filter dialog, which reads
     * and marks it.
     */
    private val listTags: ArrayList<Tag> = arrayListOf()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 105, RESULT_OK and isFinishActivity set to true closes this
        // screen too, so the whole selection flow returns to the screen before it.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            data?.let {
                if (data.getBooleanExtra("isFinishActivity", false))
                    finish()
            }
        }
    }

}
