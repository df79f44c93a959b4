/*
 * Creates or edits a scheduled live class: a topic, one or more courses with either chosen student
 * groups or all groups, a start date with start and end times, and a meeting id, password or
 * invitation text. The launcher passes the course and group lists, and for an edit the existing
 * class, as intent extras. init fills the form with defaults rounded to the next quarter hour, or
 * with the class's own values. Selections live in listSelectedCourse and listSelectedGroup, are
 * mirrored as chips, and every change calls setActionButton. The primary button builds an
 * AddLiveClassRoomReq, validates it, sends it through the view model, and finishes with RESULT_OK
 * on success.
 */
package study.pedagogy.partner.liveclassroom

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import com.google.android.material.chip.Chip
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_add_live_class.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.LiveClassInfo
import study.pedagogy.partner.api.model.LiveClassUpdateRes
import study.pedagogy.partner.api.model.request.AddLiveClassRoomReq
import study.pedagogy.partner.api.model.request.CourseStudentGrpRel
import study.pedagogy.partner.createtest.dialog.GroupSelectionDialog
import study.pedagogy.partner.liveclassroom.dialog.CourseMultipleSelectionDialog
import study.pedagogy.partner.liveclassroom.viewmodel.AddLiveClassViewModel
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.DateTimeUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

/**
 * Clicks on the toolbar, bottom buttons and form fields all reach onClick, because each view
 * registers this activity as its listener.
 */
class AddClassRoomActivity : BaseActivity() {

    companion object {

        /**
         * Create-mode launcher. The extra keys must match the lazy readers below, and the caller
         * sees the result under request code 108.
         */
        fun startActivityForResult(
            activity: Activity, isEdit: Boolean = false, listCourse: ArrayList<Course>, listGroup: ArrayList<Group>
        ) {
            val intent = Intent(activity, AddClassRoomActivity::class.java)
            intent.putExtra("isEdit", isEdit)
            intent.putExtra("courseList", listCourse)
            intent.putExtra("groupList", listGroup)
            activity.startActivityForResult(intent, 108)
        }


        /**
         * Edit-mode launcher. It adds the class under "classroom", which init reads only when
         * isEdit is true.
         */
        fun startActivityForResult(
            activity: Activity, isEdit: Boolean = false, listCourse: ArrayList<Course>, listGroup: ArrayList<Group>,
            liveClassRoom: LiveClassInfo
        ) {
            val intent = Intent(activity, AddClassRoomActivity::class.java)
            intent.putExtra("isEdit", isEdit)
            intent.putExtra("courseList", listCourse)
            intent.putExtra("groupList", listGroup)
            intent.putExtra("classroom", liveClassRoom)
            activity.startActivityForResult(intent, 108)
        }
    }

    /**
     * Set in init only for an edit. Its id goes into the update request and into the update call's
     * path argument.
     */
    private var liveClassInfo: LiveClassInfo? = null
    private val addLiveClassViewModel: AddLiveClassViewModel by viewModels()
    /**
     * Holds -1 while "all groups" is checked and 0 while individual groups are chosen.
     * showGroupListDialog, getCourseStudentGrpRels and setActionButton branch on it, and in
     * all-groups mode -1 is also the single group id sent for each course.
     */
    private var GROUP_ALL_ID = -1
    private var listSelectedCourse = ArrayList<Course>()
    private var listSelectedGroup = ArrayList<Group>()
    /**
     * Groups of the selected courses, fed to the group dialog. Each course's groups are preceded
     * by a header Group that carries the course name. setGroupListData rebuilds it.
     */
    private var listGroupbyCourse = ArrayList<Group>()

    /**
     * Start and end moments of the class. Both begin at the current time; setDateTime,
     * setLiveClassData and the pickers then overwrite their fields.
     */
    private var calStartDate = Calendar.getInstance()
    private var calEndDate = Calendar.getInstance()

    /**
     * Read from the intent once, on first use, so the intent is already set when this runs.
     */
    private val listCourse: ArrayList<Course> by lazy {
        intent.getParcelableArrayListExtra<Course>("courseList").nullSafe()
    }

    private val listGroup: ArrayList<Group> by lazy {
        intent.getParcelableArrayListExtra<Group>("groupList").nullSafe()
    }

    private val isEdit: Boolean by lazy {
        intent?.getBooleanExtra("isEdit", false).nullSafe()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_live_class)
        init()
    }

    /**
     * liveClassInfo must be loaded before setLiveClassData reads it. Default times are only
     * computed for a new class, because an edit takes its times from the class.
     */
    private fun init() {
        if (isEdit) {
            liveClassInfo = intent?.getParcelableExtra<LiveClassInfo>("classroom")
        }
        setupToolbar(
            if (isEdit) getString(R.string.str_edit_live_class)
            else getString(R.string.str_create_live_class)
        )
        setBottomBar()

        if (!isEdit) {
            setDateTime()
        }
        setLiveClassData()
        txtSelectCourse.setOnClickListener(this)
        txtSelectGroup.setOnClickListener(this)
        txtStartDate.setOnClickListener(this)
        txtStartTime.setOnClickListener(this)
        txtEndTime.setOnClickListener(this)
        txtSetMeetingonZoom.setOnClickListener(this)
        setListener()
    }

    /**
     * Every edit to the topic, meeting id or invitation re-runs setActionButton, so the primary
     * button tracks the form.
     */
    private fun setListener() {
        edtTopicName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setActionButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        edtmeeting_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Spaces are stripped from the meeting id. Writing the cleaned text fires
                // afterTextChanged again, but the text then has no spaces, so the branch is
                // skipped and no loop occurs. The cursor is moved to the end.
                val temp = s.toString().replace(" ", "")
                if (s.toString() != temp) {
                    edtmeeting_id.setText(temp)
                    edtmeeting_id.setSelection(temp.length)
                }
                setActionButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        edtmeeting_invitation.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                setActionButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Checking "all groups" drops any individually chosen groups and their chips. Unchecking
        // switches to individual mode, which lets the group dialog open. In edit mode,
        // setLiveClassData setting isChecked also fires this listener.
        cbAllGroup.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                GROUP_ALL_ID = -1
                listSelectedGroup.clear()
                chipGroup.removeAllViews()
            } else {
                GROUP_ALL_ID = 0
            }
            setActionButton()
        }
    }

    /**
     * The minute is read from calStartDate and the hour from calNow; both were taken at about the
     * same moment. At 10:20, minute 20 gives a start of 10:30 and an end of 13:30. At 10:50,
     * isNextHr is 1, giving 11:00 to 14:00. An hour above 23 rolls into the next day, so 22:50
     * gives 23:00 to 02:00 the next day.
     */
    private fun setDateTime() {
        val calNow = Calendar.getInstance()
        val currentMinute = calStartDate.get(Calendar.MINUTE)
        // Round up to the next quarter hour; from minute 45 on, move to the next full hour.
        val startMinute = when {
            currentMinute in 45..60 -> 0
            currentMinute >= 30 -> 45
            currentMinute >= 15 -> 30
            else -> 15
        }
        // Adds one hour only when the rounded minute wrapped to 0.
        val isNextHr = if (currentMinute in 45..60) {
            1
        } else {
            0
        }
        calStartDate[Calendar.HOUR_OF_DAY] =
            calNow.get(Calendar.HOUR_OF_DAY) + isNextHr
        calStartDate[Calendar.MINUTE] =
            startMinute
        calStartDate[Calendar.SECOND] =
            0

        calEndDate[Calendar.HOUR_OF_DAY] =
            calNow.get(Calendar.HOUR_OF_DAY) + 3 + isNextHr
        calEndDate[Calendar.MINUTE] =
            startMinute
        calEndDate[Calendar.SECOND] =
            0

        // Only the start's date is shown; the end's date is never displayed.
        txtStartDate.text = DateTimeUtil.getFormattedDateLocale(
            calStartDate.timeInMillis, "yyyy-MM-dd"
        )
        txtStartTime.text = DateTimeUtil.getFormattedDateLocale(
            calStartDate.timeInMillis, "hh:mm a"
        )
        txtEndTime.text = DateTimeUtil.getFormattedDateLocale(
            calEndDate.timeInMillis, "hh:mm a"
        )
        setActionButton()
    }

    /**
     * The sub-header is shown only when text is given. The back arrow goes through onClick, which
     * asks for confirmation before leaving.
     */
    private fun setupToolbar(titleMain: String, subTopHeader: String = "") {
        txtMainHeader.text = titleMain
        if (subTopHeader.isNotEmpty()) {
            txtSubTopHeader.text = subTopHeader
            txtSubTopHeader.visible()
        }
        imgLeft.setOnClickListener(this)
    }

    /**
     * The primary label reads Save for an edit and Add for a create. Cancel goes through the same
     * confirmation as the back arrow.
     */
    private fun setBottomBar() {
        btnPrimary.text = if (isEdit) getString(R.string.btn_save) else getString(R.string.btn_add)
        btnSecondary.text = getString(R.string.btn_cancel)
        btnSecondary.visible()

        btnPrimary.setOnClickListener(this)
        btnSecondary.setOnClickListener(this)
    }

    /**
     * Rebuilds the selections from the class's relations. Each relation adds the courses whose id
     * equals its courseId. It also adds the groups whose groupid appears in its studentGroupIds,
     * made distinct within that relation only. The group list and both chip rows are built before
     * the all-groups check below.
     */
    private fun setLiveClassData() {
        if (isEdit) {
            edtTopicName.setText(liveClassInfo?.topic.nullSafe().toString())
            if (liveClassInfo?.courseStudentGrpRels?.size.nullSafe() > 0) {
                liveClassInfo?.courseStudentGrpRels?.forEach { data ->
                    listSelectedCourse.addAll(listCourse.filter {
                        it.id.equals(data.courseId)
                    })
                }
                liveClassInfo?.courseStudentGrpRels?.forEach { data ->
                    listSelectedGroup.addAll(listGroup.filter {
                        data.studentGroupIds.nullSafe().contains(it.groupid.nullSafe())
                    }.distinctBy { it.groupid })
                }
            }
            setGroupListData()
            addCourseChipView()
            addGroupsChipView()

            // GROUP_ALL_ID is still its initial -1 here. A first selected group with id -1
            // therefore means the class was saved for all groups, and the form switches to
            // all-groups mode with no individual chips.
            if (listSelectedGroup.size > 0) {
                if (listSelectedGroup[0].groupid.nullSafe() == GROUP_ALL_ID) {
                    cbAllGroup.isChecked = true
                    GROUP_ALL_ID = -1
                    listSelectedGroup.clear()
                    chipGroup.removeAllViews()
                } else {
                    GROUP_ALL_ID = 0
                    cbAllGroup.isChecked = false
                }
            } else {
                GROUP_ALL_ID = 0
                cbAllGroup.isChecked = false
            }

            // Everything from the first "." onward is dropped before parsing, and the whole string
            // is kept when there is no dot. The stored times are treated as UTC and turned into
            // local calendars.
            val startDateTime = liveClassInfo?.startTime.nullSafe().toString().split(".")
            val endDateTime = liveClassInfo?.endTime.nullSafe().toString().split(".")

            calStartDate = DateTimeUtil.getLocalCalendarFromUTCDateLiveClass(startDateTime[0])
            calEndDate = DateTimeUtil.getLocalCalendarFromUTCDateLiveClass(endDateTime[0])

            txtStartDate.text = DateTimeUtil.getFormattedDateLocale(
                calStartDate.timeInMillis, "yyyy-MM-dd"
            )

            // The displayed times are formatted from the same UTC strings, so they match
            // calStartDate and calEndDate.
            txtStartTime.text =
                DateTimeUtil.formatUTCDateToLocalLiveClass(
                    startDateTime[0], "hh:mm a"
                ).toString()
            txtEndTime.text = DateTimeUtil.formatUTCDateToLocalLiveClass(
                endDateTime[0], "hh:mm a"
            ).toString()


            edtmeeting_id.setText(liveClassInfo?.zoomMeetingId?.toString().orEmpty())
            edtmeeting_pass.setText(liveClassInfo?.zoomMeetingPassword.orEmpty())
            // The invitation row and its "or" separator are hidden when editing. Only the id and
            // password are editable there, so the id-or-invitation rule then depends on the
            // meeting id.
            lLinvite.setVisibility(View.GONE)
            lLor.setVisibility(View.GONE)

        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            // The screen is left only after the user confirms, through onBackPressed.
            R.id.imgLeft, R.id.btnSecondary -> {
                CommonDialogs.showTwoButtonAlertDialog(
                    this,
                    getString(R.string.msg_are_sure_want_to_cancel),
                    null,
                    null,
                    { _, _ ->
                        onBackPressed()
                    }
                )
            }
            R.id.txtSelectCourse -> {
                showCourseListDialog()
            }
            // The same button either updates or creates, depending on how the screen was launched.
            R.id.btnPrimary -> {
                if (isEdit) editLiveClass() else addLiveClass()
            }
            R.id.txtSelectGroup -> {
                showGroupListDialog()
            }
            R.id.txtStartDate -> {
                showDatePicker(txtStartDate)
            }
            R.id.txtStartTime -> {
                showTimePicker(txtStartTime)
            }
            R.id.txtEndTime -> {
                showTimePicker(txtEndTime)
            }
            R.id.txtSetMeetingonZoom -> {
                setZoomMeeting()
            }
        }
    }

    /**
     * Opens the meeting scheduling page through an ACTION_VIEW intent, so the user can create a
     * meeting and paste its id here.
     */
    private fun setZoomMeeting() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://zoom.us/meeting/schedule")
        startActivity(intent)
    }

    /**
     * The dialog gets the full course list and the current selection. Its callback replaces the
     * selection as a whole.
     */
    private fun showCourseListDialog() {
        CourseMultipleSelectionDialog.show(
            this, listCourse, listSelectedCourse,
        ) { selectedCourses ->
            listSelectedCourse.clear()
            listSelectedCourse.addAll(selectedCourses)
            // Groups of courses no longer selected are dropped, with their chips.
            listSelectedGroup.removeAll { grp -> listSelectedCourse.none { it.id.equals(grp.mappingid) } }
            // The group list must be rebuilt before the group chips, so the next group dialog
            // offers only groups of the courses now selected.
            setGroupListData()
            addCourseChipView()
            addGroupsChipView()
            setActionButton()
        }
    }

    /**
     * Example: courses A and B are selected, A has groups g1 and g2, and B has none. The result is
     * [header A, g1, g2]. A course with no groups gets no header.
     */
    private fun setGroupListData() {
        listGroupbyCourse.clear()
        listSelectedCourse.forEach { course ->
            val groups = listGroup.filter {
                it.mappingid.equals(course.id)
            }
            if (groups.isNotEmpty()) {
                // From this Group will be used just for divide the groups.
                val groupSelect = Group(
                    null,
                    null,
                    null,
                    course.name,
                    null,
                    null,
                    null,
                    null,
                    null,
                    1
                )
                // Add groups for Course
                listGroupbyCourse.add(groupSelect)
                listGroupbyCourse.addAll(groups)
            }
        }
    }

    private fun showGroupListDialog() {

        // The dialog opens only in individual-groups mode; while "all groups" is checked the tap
        // does nothing.
        if (GROUP_ALL_ID == 0) {
            GroupSelectionDialog.show(
                this, listGroupbyCourse, listSelectedGroup,
            ) { selectedGroup ->
                listSelectedGroup.clear()
                listSelectedGroup.addAll(selectedGroup)
                addGroupsChipView()
                setActionButton()
            }
        }
    }

    /**
     * The container is shown even when empty. checkValidation and setActionButton count its chips
     * as the number of selected courses.
     */
    private fun addCourseChipView() {
        chipCourse.visible()
        chipCourse.removeAllViews()
        listSelectedCourse.forEach {
            chipCourse.addView(getCourseChipView(it))
        }
    }

    private fun addGroupsChipView() {
        chipGroup.visible()
        chipGroup.removeAllViews()
        listSelectedGroup.forEach {
            chipGroup.addView(getGroupChipView(it))
        }
    }

    /**
     * Closing a chip removes its group from the selection and hides the row once no chips remain.
     * The button is re-evaluated, since the individual-groups mode needs at least one group chip.
     */
    private fun getGroupChipView(group: Group): Chip {
        val chip = LayoutInflater.from(this).inflate(
            R.layout.chip_item_view_group, chipGroup, false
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
     * Closing a course chip also drops every selected group mapped to that course. It then
     * rebuilds the group list and the group chips, so no group outlives its course.
     */
    private fun getCourseChipView(course: Course): Chip {
        val chip = LayoutInflater.from(this).inflate(
            R.layout.chip_item_view_group, chipCourse, false
        ) as Chip
        chip.text = course.name
        chip.setOnCloseIconClickListener {
            // Remove Group for Course
            listSelectedGroup.removeAll {
                it.mappingid.equals(course.id)
            }

            listSelectedCourse.remove(course)
            chipCourse.removeView(chip)
            chipCourse.setVisibility(chipCourse.childCount > 0)
            setGroupListData()
            addGroupsChipView()
            setActionButton()
        }
        return chip
    }

    /**
     * The dialog opens on the start's date. The picked year, month and day go into both calendars,
     * and each keeps its own hour and minute. For the start field, the earliest date is today.
     */
    private fun showDatePicker(textView: TextView) {
        val year = calStartDate.get(Calendar.YEAR)
        val month = calStartDate.get(Calendar.MONTH)
        val day = calStartDate.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            this, { _, year, month, day ->
                calStartDate.set(Calendar.YEAR, year)
                calStartDate.set(Calendar.MONTH, month)
                calStartDate.set(Calendar.DAY_OF_MONTH, day)

                calEndDate.set(Calendar.YEAR, year)
                calEndDate.set(Calendar.MONTH, month)
                calEndDate.set(Calendar.DAY_OF_MONTH, day)

                txtStartDate.text = DateTimeUtil.getFormattedDateLocale(
                    calStartDate.timeInMillis, "yyyy-MM-dd"
                )
                setActionButton()
            }, year, month, day
        )
        if (textView.id == R.id.txtStartDate) {
            val cal = Calendar.getInstance()
            datePickerDialog.datePicker.minDate = cal.timeInMillis
        } else {
            datePickerDialog.datePicker.minDate = calStartDate.timeInMillis
        }
        datePickerDialog.show()
    }

    /**
     * The clock opens at the time already held for the field tapped, in 12-hour format.
     */
    private fun showTimePicker(textView: TextView) {
        val dateHour: Int
        val dateMinute: Int
        if (textView.id == R.id.txtStartTime) {
            dateHour = calStartDate.get(Calendar.HOUR_OF_DAY)
            dateMinute = calStartDate.get(Calendar.MINUTE)
        } else {
            dateHour = calEndDate.get(Calendar.HOUR_OF_DAY)
            dateMinute = calEndDate.get(Calendar.MINUTE)
        }
        val picker = MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_12H).setHour(dateHour)
            .setMinute(dateMinute)
            .setTitleText(if (textView.id == R.id.txtStartTime) "Select Start Time" else "Select End Time")
            .build()
        picker.addOnPositiveButtonClickListener {

            // Picking a start time moves the end to three hours later, so the range is valid
            // straight after the pick.
            if (textView.id == R.id.txtStartTime) {
                calStartDate.set(Calendar.HOUR_OF_DAY, picker.hour)
                calStartDate.set(Calendar.MINUTE, picker.minute)
                calStartDate.set(Calendar.SECOND, 0)
                textView.text = DateTimeUtil.getFormattedDateLocale(
                    calStartDate.timeInMillis, "hh:mm a"
                )

                // default 3 hour passed to user can select end time with min hour selection.
                calEndDate.timeInMillis = calStartDate.timeInMillis
                calEndDate.set(Calendar.HOUR_OF_DAY, calStartDate.get(Calendar.HOUR_OF_DAY) + 3)
                // The end takes the picked start minute, three hours later on the start's day. A
                // start of 21:15 gives an end hour of 24, which the lenient Calendar stores as 00:15
                // the next day.
                calEndDate.set(Calendar.MINUTE, picker.minute)
                calEndDate.set(Calendar.SECOND, 0)
                txtEndTime.text = DateTimeUtil.getFormattedDateLocale(
                    calEndDate.timeInMillis, "hh:mm a"
                )
                setActionButton()
            } else {
                // A picked end time is on the start's day.
                calEndDate.timeInMillis = calStartDate.timeInMillis
                calEndDate.set(Calendar.HOUR_OF_DAY, picker.hour)
                calEndDate.set(Calendar.MINUTE, picker.minute)
                calEndDate.set(Calendar.SECOND, 0)
                textView.text = DateTimeUtil.getFormattedDateLocale(
                    calEndDate.timeInMillis, "hh:mm a"
                )
                setActionButton()
            }
        }

        // The fragment tag is the field's current text.
        picker.show(supportFragmentManager, textView.text.toString().nullSafe())
    }

    /**
     * Each run is checked for connectivity first, and nothing is sent offline. The request is
     * assembled before validation.
     */
    private fun addLiveClass() {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        // The start's date comes from txtStartDate; the end keeps its own day, the next one for
        // a class past midnight.
        val calStart = txtStartDate.text.toString().nullSafe() + " " +
                DateTimeUtil.getFormattedDateLocale(
                    calStartDate.timeInMillis, "HH:mm:ss"
                )
        // The end is formatted from its own calendar, date included. An end past midnight is
        // therefore sent with the following day's date, while the start uses the shown start date.
        val calEnd = DateTimeUtil.getFormattedDateLocale(
            calEndDate.timeInMillis, "yyyy-MM-dd HH:mm:ss"
        )
        val topic = edtTopicName.text.toString().nullSafe()
        val courseStudentGrpRels = getCourseStudentGrpRels()
        val meetingId = edtmeeting_id.text.toString().nullSafe()
        val meetingPassword = edtmeeting_pass.text.toString().nullSafe()
        val invitation = edtmeeting_invitation.text.toString().nullSafe()

        val addLiveClassRoomReq =
            AddLiveClassRoomReq(
                courseStudentGrpRels,
                calEnd,
                true,
                calStart,
                topic,
                meetingId,
                meetingPassword,
                invitation,
                ""
            )
        // A failed check shows its toast and sends nothing.
        if (!checkValidation()) return
        // Every tap adds a new observer on the returned LiveData. Loading shows the progress
        // indicator, and both Success and Error hide it.
        addLiveClassViewModel.addLiveClass(addLiveClassRoomReq).observe(this) {
            when (it) {
                is ApiResponse.Loading -> {
                    showProgress()
                }
                is ApiResponse.Success -> {
                    hideProgress()
                    (it.data as CommonResponse).let { response ->
                        if (response.isSuccess) {
                            setResult(RESULT_OK, intent)
                            finish()
                        } else showToast(response.responseMessage)
                    }
                }

                is ApiResponse.Error -> {
                    hideProgress()
                    showToast(ErrorHandler.getErrorMessage(this, it.exception))
                }
            }
        }
    }

    /**
     * Builds one relation per selected course. In individual mode a course carries the ids of the
     * selected groups mapped to it, which may be none. Example: g1 (id 5) on A and g2 (id 7) on B
     * give [(A,[5]), (B,[7])]. In all-groups mode each course gets [-1].
     */
    private fun getCourseStudentGrpRels(): MutableList<CourseStudentGrpRel> {
        val courseStudentGrpRels = ArrayList<CourseStudentGrpRel>()
        listSelectedCourse.forEach {
            val courseStudentGrpRel = if (GROUP_ALL_ID == 0) {
                val courseId = it.id
                val studentGroupIds = listSelectedGroup.filter { grp ->
                    grp.mappingid.equals(it.id)
                }.map { grp ->
                    grp.groupid.nullSafe()
                }
                CourseStudentGrpRel(courseId, studentGroupIds)
            } else {
                val studentGroupIds = arrayOf(GROUP_ALL_ID).toList()
                CourseStudentGrpRel(it.id, studentGroupIds)
            }
            courseStudentGrpRels.add(courseStudentGrpRel)
        }
        return courseStudentGrpRels
    }

    /**
     * Mirrors addLiveClass. The class id goes both into the request body and, as a string, into
     * the update call.
     */
    private fun editLiveClass() {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        val calStart = txtStartDate.text.toString().nullSafe() + " " + DateTimeUtil.getFormattedDateLocale(
            calStartDate.timeInMillis, "HH:mm:ss"
        )
        val calEnd = DateTimeUtil.getFormattedDateLocale(
            calEndDate.timeInMillis, "yyyy-MM-dd HH:mm:ss"
        )
        val topic = edtTopicName.text.toString().nullSafe()
        val courseStudentGrpRels = getCourseStudentGrpRels()
        val meetingId = edtmeeting_id.text.toString().nullSafe()
        val meetingPassword = edtmeeting_pass.text.toString().nullSafe()
        val invitation = edtmeeting_invitation.text.toString().nullSafe()
        val id = liveClassInfo?.id

        val addLiveClassRoomReq =
            AddLiveClassRoomReq(
                courseStudentGrpRels,
                calEnd,
                true,
                calStart,
                topic,
                meetingId,
                meetingPassword,
                invitation,
                id
            )

        if (!checkValidation()) return
        addLiveClassViewModel.updateLiveClass(addLiveClassRoomReq, "${liveClassInfo?.id}").observe(this) {
            when (it) {
                is ApiResponse.Loading -> {
                    showProgress()
                }
                is ApiResponse.Success -> {
                    hideProgress()
                    (it.data as LiveClassUpdateRes).let { response ->
                        if (response.isSuccess) {
                            setResult(RESULT_OK, intent)
                            finish()
                        } else showToast(response.responseMessage)
                    }
                }

                is ApiResponse.Error -> {
                    hideProgress()
                    showToast(ErrorHandler.getErrorMessage(this, it.exception))
                }
            }
        }
    }

    /**
     * Checks run in order and only the first failure is reported. Groups are not checked here; the
     * individual-groups rule is enforced only by setActionButton keeping the button disabled.
     */
    private fun checkValidation(): Boolean {
        if ("${edtTopicName.text}".trim().isEmpty()) {
            showToast(getString(R.string.error_msg_ad_topic))
            return false
        } else if (chipCourse.childCount == 0) {
            showToast(getString(R.string.error_msg_select_course))
            return false
        } else if (txtStartTime.text.isEmpty()) {
            showToast(getString(R.string.error_msg_select_start_time))
            return false
        } else if (txtEndTime.text.isEmpty()) {
            showToast(getString(R.string.error_msg_select_end_time))
            return false
        } else if (calStartDate.timeInMillis > calEndDate.timeInMillis) {
            showToast(getString(R.string.error_msg_start_end_date_validation_live_class), Toast.LENGTH_LONG)
            return false
        } else if ("${edtmeeting_invitation.text}".isEmpty() && "${edtmeeting_id.text}".isEmpty()) {
            showToast(getString(R.string.str_id_or_invite_text))
            return false
        }
        return true
    }

    /**
     * Mirrors checkValidation, plus the group rule, to enable or dim the primary button. In
     * all-groups mode the group check always passes. Course and group presence are read from the
     * chip counts rather than the lists, so the chips must stay in step with the selections.
     */
    private fun setActionButton() {
        val topic = "${edtTopicName.text}".trim().isNotEmpty()
        val isCourse = chipCourse.childCount != 0
        val validateStartTime = txtStartTime.text.isNotEmpty()
        val validateEndTime = txtEndTime.text.isNotEmpty()
        val validateStartEndDate = calStartDate.timeInMillis <= calEndDate.timeInMillis
        val isGroup = if (GROUP_ALL_ID == 0) chipGroup.childCount > 0 else true
        val validateMeetingIdInvitation = !(("${edtmeeting_invitation.text}".isEmpty()) && ("${edtmeeting_id.text}".isEmpty()))
        btnPrimary.setEnabledWithAlpha(
            topic && isCourse && validateStartTime && validateEndTime &&
                    validateStartEndDate && isGroup && validateMeetingIdInvitation
        )
    }

}
