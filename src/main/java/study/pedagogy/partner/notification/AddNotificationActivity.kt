/*
 * Collects a notification title, message and target audience, then sends it through
 * AddNotificationViewModel. The course and group lists arrive as intent extras. Courses are picked
 * in a multi-select dialog. Groups are either all of them, while cbAllGroup is checked, or
 * specific ones picked from a second dialog that only lists groups of the chosen courses. Chips in
 * chipCourse and chipGroup mirror the selection lists, and setActionButton re-runs after every
 * change so the send button tracks the current input. On send, the selection becomes one
 * AudienceDetail per course, and a successful response finishes the screen with RESULT_OK.
 */
package study.pedagogy.partner.notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import com.google.android.material.chip.Chip
import kotlinx.android.synthetic.main.activity_add_notification.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.AddNotificationRes
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.request.AudienceDetail
import study.pedagogy.partner.api.model.request.NotiRec
import study.pedagogy.partner.coursedetails.students.viewmodel.AddNotificationViewModel
import study.pedagogy.partner.createtest.dialog.GroupSelectionDialog
import study.pedagogy.partner.liveclassroom.dialog.CourseMultipleSelectionDialog
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

class AddNotificationActivity : BaseActivity() {

    private val addNotificationViewModel: AddNotificationViewModel by viewModels()

    /**
     * Acts as a mode flag and not an id: -1 means all groups and is also sent as the group id,
     * while 0 means specific groups must be picked; it starts at -1.
     */
    private var GROUP_ALL_ID = -1
    /**
     * Read lazily from the extras written by startActivityForResult, so the intent is only touched
     * after the activity exists.
     */
    private val listCourse: ArrayList<Course> by lazy { intent.getParcelableArrayListExtra<Course>("courseList").nullSafe() }
    private val listGroup: ArrayList<Group> by lazy { intent.getParcelableArrayListExtra<Group>("groupList").nullSafe() }

    private val listSelectedCourse = ArrayList<Course>()
    private val listSelectedGroup = ArrayList<Group>()
    /**
     * Rebuilt by setGroupListData and fed to the group dialog; it mixes header entries of type 1
     * with real groups.
     */
    private val listGroupbyCourse = ArrayList<Group>()

    companion object {
        // Launches with request code 111, so the caller's result handling has to match that code.
        fun startActivityForResult(
            activity: Activity,
            listCourse: ArrayList<Course>,
            listGroup: ArrayList<Group>
        ) {
            Intent(activity, AddNotificationActivity::class.java).apply {
                putExtra("courseList", listCourse)
                putExtra("groupList", listGroup)
            }.run {
                activity.startActivityForResult(this, 111)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_notification)
        init()
    }

    private fun init() {
        setupToolbar(getString(R.string.menu_notification))
        setBottomBar()
        txtSelectCourse.setOnClickListener(this)
        txtSelectGroup.setOnClickListener(this)
        setListener()
        setActionButton()
    }

    private fun setListener() {
        edtTitleName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Every edit re-checks the send button, so it enables and disables as the text
            // changes.
            override fun afterTextChanged(s: Editable) { setActionButton() }
        })

        edtMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { setActionButton() }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Checked means "all groups"; unchecked allows picking specific groups
        cbAllGroup.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                GROUP_ALL_ID = -1
                // Unchecking later does not bring back earlier picks, and the send button stays
                // disabled until a group chip exists again.
                listSelectedGroup.clear()
                chipGroup.removeAllViews()
            } else {
                GROUP_ALL_ID = 0
            }
            setActionButton()
        }
    }

    private fun setupToolbar(titleMain: String, subTopHeader: String = "") {
        txtMainHeader.text = titleMain
        if (subTopHeader.isNotEmpty()) {
            txtSubTopHeader.text = subTopHeader
            txtSubTopHeader.visible()
        }
        imgRight.visibility = View.VISIBLE
        // The right-side icon serves as the close action and goes through the same confirmation as
        // the cancel button.
        imgLeft.visibility = View.GONE
        imgRight.setOnClickListener(this)
    }

    private fun setBottomBar() {
        btnPrimary.text = getString(R.string.btn_send)
        btnSecondary.text = getString(R.string.btn_cancel)
        btnSecondary.visible()
        btnPrimary.setOnClickListener(this)
        btnSecondary.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            // Leaving always asks for confirmation first, and only the positive button calls
            // onBackPressed.
            R.id.imgRight, R.id.btnSecondary -> {
                CommonDialogs.showTwoButtonAlertDialog(
                    this,
                    getString(R.string.msg_are_sure_want_to_cancel),
                    positiveBtnClick = { _, _ ->
                        onBackPressed()
                    }
                )
            }
            R.id.txtSelectCourse -> {
                showCourseListDialog()
            }
            R.id.btnPrimary -> { addNotification() }
            R.id.txtSelectGroup -> { showGroupListDialog() }
        }
    }

    private fun showCourseListDialog() {
        CourseMultipleSelectionDialog.show(
            this,
            listCourse,
            listSelectedCourse
        ) { selectedCourses ->
            listSelectedCourse.clear()
            // The dialog returns the full new selection, so the list is replaced rather than
            // merged.
            listSelectedCourse.addAll(selectedCourses)
            // Groups of courses no longer selected are dropped, with their chips.
            listSelectedGroup.removeAll { group -> listSelectedCourse.none { it.id == group.mappingid } }
            // The group list is rebuilt before the chips so the next group dialog offers only
            // groups of the current courses.
            setGroupListData()
            addCourseChipView()
            addGroupsChipView()
            setActionButton()
        }
    }

    // Builds the group list shown in the dialog: a header entry per course followed by its groups
    private fun setGroupListData() {
        listGroupbyCourse.clear()
        for (course in listSelectedCourse) {
            // For example, if course 5 is selected and groups have mappingid 5, 5 and 7, the list
            // gets a header named after course 5 followed by the two matching groups. A course
            // with no groups gets no header.
            val list = listGroup.filter { course.id == it.mappingid }
            if (list.isNotEmpty()) {
                listGroupbyCourse.add(
                    Group(
                        groupName = course.name,
                        type = 1
                    )
                )
                listGroupbyCourse.addAll(list)
            }
        }
    }

    private fun showGroupListDialog() {
        // In all-groups mode (-1) a tap on the group field is ignored.
        if (GROUP_ALL_ID != 0) return
        GroupSelectionDialog.show(
            this,
            listGroupbyCourse,
            listSelectedGroup
        ) { selectedGroup ->
            listSelectedGroup.clear()
            listSelectedGroup.addAll(selectedGroup)
            addGroupsChipView()
            setActionButton()
        }
    }

    private fun addCourseChipView() {
        chipCourse.visible()
        chipCourse.removeAllViews()

        for (course in listSelectedCourse) {
            chipCourse.addView(getCourseChipView(course))
        }
    }

    private fun addGroupsChipView() {
        chipGroup.visible()
        chipGroup.removeAllViews()

        for (group in listSelectedGroup) {
            chipGroup.addView(getGroupChipView(group))
        }
    }

    /**
     * Closing a group chip removes it from both the selection and the view, and hides the chip row
     * once it is empty.
     */
    private fun getGroupChipView(group: Group): Chip {
        val chip: Chip = LayoutInflater.from(this)
            .inflate(
                R.layout.chip_item_view_group,
                chipGroup,
                false
            ) as Chip
        chip.text = group.groupName
        chip.setOnCloseIconClickListener {
            listSelectedGroup.remove(group)
            chipGroup.removeView(chip)
            chipGroup.setVisibility(chipGroup.childCount > 0)
            setActionButton()
        }
        return chip
    }

    /**
     * Closing a course chip also drops that course's selected groups and rebuilds the group list
     * and group chips. This keeps the next group dialog consistent.
     */
    private fun getCourseChipView(course: Course): Chip {
        val chip: Chip = LayoutInflater.from(this)
            .inflate(
                R.layout.chip_item_view_group,
                chipCourse,
                false
            ) as Chip
        chip.text = course.name
        chip.setOnCloseIconClickListener {
            listSelectedGroup.removeAll { it.mappingid == course.id }
            listSelectedCourse.remove(course)
            chipCourse.removeView(chip)
            chipCourse.setVisibility(chipCourse.childCount > 0)
            setGroupListData()
            addGroupsChipView()
            setActionButton()
        }
        return chip
    }

    private fun addNotification() {
        // The connectivity check runs before any input is read, so being offline shows only the
        // toast.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        val titleName = edtTitleName.text.toString().nullSafe()
        val courseStudentGrpRels = getCourseStudentGrpRels()
        val content = edtMessage.text.toString().nullSafe()
        // The request is built before validation, so a failed check simply discards it.
        val rec = NotiRec(courseStudentGrpRels, content, titleName)

        if (!checkValidation())
            return

        // Loading shows progress. On Success with a failing flag, the server's responseMessage is
        // shown and the screen stays open for another try.
        addNotificationViewModel.addNotification(rec).observe(this) { result ->
            when (result) {
                is ApiResponse.Loading -> showProgress()
                is ApiResponse.Success -> {
                    hideProgress()
                    (result.data as AddNotificationRes).run {
                        if (isSuccess()) {
                            // Returns the activity's own launch intent as the result data.
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            showToast(responseMessage)
                        }
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    ErrorHandler.getErrorMessage(this, result.exception).run {
                        showToast(this)
                    }
                }
            }
        }
    }

    /**
     * For course ids 3 and 4 with only group 10 (mappingid 3) picked in specific mode, this yields
     * (3, [10]) and (4, []). In all-groups mode it yields (3, [-1]) and (4, [-1]).
     */
    private fun getCourseStudentGrpRels(): List<AudienceDetail> {
        val list = ArrayList<AudienceDetail>()
        for (course in listSelectedCourse) {
            val element = if (GROUP_ALL_ID == 0)
                AudienceDetail(
                    course.id,
                    listSelectedGroup
                        .filter { course.id == it.mappingid }
                        .map { it.groupid.nullSafe() }
                )
            else
                AudienceDetail(
                    course.id,
                    IntArray(1) { GROUP_ALL_ID }.toCollection(ArrayList())
                )
            // One entry per selected course, in selection order; with no courses selected the list
            // is empty.
            list.add(element)
        }
        return list
    }

    /**
     * Checks title, message and course chips in that order and shows a toast only for the first
     * failure. Group selection is not checked here; blocking a send with no groups is left to the
     * disabled button.
     */
    private fun checkValidation(): Boolean {
        var isCheckValidation = true

        if (edtTitleName.text.toString().trim().isEmpty()) {
            isCheckValidation = false
            showToast(getString(R.string.error_msg_ad_title))
        } else if (edtMessage.text.toString().trim().isEmpty()) {
            isCheckValidation = false
            showToast(getString(R.string.error_msg_ad_message))
        } else if (chipCourse.childCount == 0) {
            isCheckValidation = false
            showToast(getString(R.string.error_msg_select_course))
        }

        if (isCheckValidation) {
            if (edtMessage.text.toString().isEmpty()) {
                isCheckValidation = false
            }
        }

        return isCheckValidation
    }

    /**
     * Repeats the validation checks without toasts and also requires at least one group chip in
     * specific mode. Chip counts stand in for the selection lists, so chips and lists have to be
     * kept in step by the callers above.
     */
    private fun setActionButton() {
        var isEnable = true

        if (edtTitleName.text.toString().trim().isEmpty()) {
            isEnable = false
        } else if (edtMessage.text.toString().trim().isEmpty()) {
            isEnable = false
        } else if (chipCourse.childCount == 0) {
            isEnable = false
        } else if (GROUP_ALL_ID == 0 && chipGroup.childCount <= 0) {
            isEnable = false
        }
        // Disabled also changes the button's alpha.
        btnPrimary.setEnabledWithAlpha(isEnable)
    }
}
