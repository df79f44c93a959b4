/*
 * Lets the user pick one or more groups plus a start and end date-time, then hands them back to
 * the calling fragment as a list of ScheduleGroup in the activity result. onCreate builds the
 * screen and asks the view model for the course's groups. Only a successful reply fills listGroup,
 * with an "All" entry first, and, in edit mode, pre-fills the existing schedule's chip, dates,
 * times and selection. listSelectedGroup and the chips in chipGroup are kept in step by the
 * selection dialog callback and by each chip's close icon. calStartDate and calEndDate are shared
 * by the pickers, validation and the result.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textview.MaterialTextView
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import kotlinx.android.synthetic.main.activity_add_schedule.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.GroupListRes
import study.pedagogy.partner.api.model.ScheduleGroup
import study.pedagogy.partner.createtest.dialog.GroupSelectionDialog
import study.pedagogy.partner.createtest.viewmodel.AddScheduleViewModel
import study.pedagogy.partner.util.DateTimeUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible
import java.util.Calendar

class AddScheduleActivity : BaseActivity() {
    companion object {
        // Group id of the "All" entry in the group list
        const val GROUP_ALL_ID = -1

        /**
         * Starts this screen from a fragment with request code 104, so the result comes back to
         * that fragment. scheduleGroup is put only when non-null, but isEdit is always put.
         */
        fun startActivityForResult(
            fragment: Fragment,
            courseId: String?,
            scheduleGroup: ScheduleGroup? = null,
            isEdit: Boolean = false
        ) {
            val intent = Intent(fragment.requireContext(), AddScheduleActivity::class.java)
            intent.putExtra("courseId", courseId)
            scheduleGroup?.let {
                intent.putExtra("scheduleGroup", it)
            }
            intent.putExtra("isEdit", isEdit)
            fragment.startActivityForResult(intent, 104)
        }
    }

    private val addScheduleViewModel: AddScheduleViewModel by viewModels()

    private val courseId: String? by lazy {
        intent?.getStringExtra("courseId")
    }
    private val scheduleGroup: ScheduleGroup? by lazy {
        intent?.getParcelableExtra("scheduleGroup")
    }
    /**
     * Falls back to false when the intent has no "isEdit" extra.
     */
    private val isEdit: Boolean by lazy {
        intent?.getBooleanExtra("isEdit", false).nullSafe()
    }

    /**
     * Groups returned by addGroup; chips are built from this list and removed from it, so the two
     * should hold the same groups.
     */
    private val listSelectedGroup = arrayListOf<Group>()
    /**
     * Every group offered in the selection dialog; it stays empty until the group list request
     * succeeds.
     */
    private val listGroup = arrayListOf<Group>()
    /**
     * Both calendars start at the current instant. Date pickers change only year, month and day,
     * and time pickers change only hour and minute, so each half keeps the other half's value. For
     * example, picking a date first keeps the current hour and minute.
     */
    private var calStartDate = Calendar.getInstance()
    private var calEndDate = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_schedule)
        init()
    }

    private fun init() {
        setupToolbar(
            title = if (isEdit) {
                getString(R.string.txt_edit_schedule)
            } else {
                "Add Schedule"
            }, getString(R.string.createTestStep3)
        )
        setBottomBar()

        txtSelectGroup.setOnClickListener(this)
        txtStartDate.setOnClickListener(this)
        txtEndDate.setOnClickListener(this)
        txtStartTime.setOnClickListener(this)
        txtEndTime.setOnClickListener(this)

        // The request runs last, so its callback can fill views whose listeners are already set.
        getGroupList()
    }

    private fun setupToolbar(title: String, subTopHeader: String = "") {
        txtMainHeader.text = title
        // With an empty subtitle, the subtitle view keeps whatever visibility the layout gives it.
        if (subTopHeader.isNotEmpty()) {
            txtSubTopHeader.text = subTopHeader
            txtSubTopHeader.visible()
        }
        imgLeft.setOnClickListener(this)
    }

    private fun setBottomBar() {
        btnPrimary.text = getString(R.string.btn_add)
        btnSecondary.text = getString(R.string.btn_cancel)
        btnSecondary.visible()
        btnPrimary.setOnClickListener(this)
        btnSecondary.setOnClickListener(this)
    }

    /**
     * Must run only after listGroup is filled, because the edit selection is looked up there. The
     * chip is built straight from scheduleGroup, so it shows even when no matching group is found.
     * In that case the chip's group is the selection.
     */
    private fun setGroupData() {
        if (isEdit) {
            // The server's UTC strings become local calendars, which replace the "now" defaults so
            // the pickers open on the schedule's stored values.
            calStartDate =
                DateTimeUtil.getLocalCalendarFromUTCDate(scheduleGroup?.startTime.nullSafe())
            calEndDate =
                DateTimeUtil.getLocalCalendarFromUTCDate(scheduleGroup?.endTime.nullSafe())
            chipGroup.addView(
                getGroupChipView(
                    Group(
                        groupName = scheduleGroup?.groupName,
                        groupid = scheduleGroup?.groupid
                    )
                )
            )
            txtStartDate.text =
                DateTimeUtil.getFormattedDateLocale(calStartDate.timeInMillis, "dd-MMM-yyyy")
            txtStartTime.text =
                DateTimeUtil.getFormattedDateLocale(calStartDate.timeInMillis, "hh:mm a")
            txtEndDate.text =
                DateTimeUtil.getFormattedDateLocale(calEndDate.timeInMillis, "dd-MMM-yyyy")
            txtEndTime.text =
                DateTimeUtil.getFormattedDateLocale(calEndDate.timeInMillis, "hh:mm a")

            // Matches by groupid. Deleted groups were filtered out of listGroup, so a schedule for
            // one of them still gets a selection built from its own fields.
            val selectedGroup = listGroup.find { it.groupid == scheduleGroup?.groupid }
                ?: Group(groupName = scheduleGroup?.groupName, groupid = scheduleGroup?.groupid)
            listSelectedGroup.add(selectedGroup)
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            // Both leave through onBackPressed without calling setResult, so the caller gets
            // Android's default cancelled result.
            R.id.imgLeft, R.id.btnSecondary -> {
                onBackPressed()
            }
            R.id.btnPrimary -> {
                addGroup()
            }
            R.id.txtSelectGroup -> {
                showGroupListDialog()
            }
            R.id.txtStartDate -> {
                showDatePicker(txtStartDate)
            }
            R.id.txtEndDate -> {
                showDatePicker(txtEndDate)
            }
            R.id.txtStartTime -> {
                showTimePicker(txtStartTime)
            }
            R.id.txtEndTime -> {
                showTimePicker(txtEndTime)
            }
        }
    }

    /**
     * Shows a toast for the first failing check only, in the order: group, start date, start time,
     * end date, end time, range. Groups are checked through the chip count, and dates and times
     * through the displayed text, because the calendars always hold some time. Equal start and end
     * pass. Start 10:00 and end 09:30 on the same day fails with the long toast.
     */
    private fun checkValidation(): Boolean {
        if (chipGroup.childCount == 0) {
            showToast(this, getString(R.string.error_msg_select_group))
        } else if (txtStartDate.text.isEmpty()) {
            showToast(this, getString(R.string.error_msg_select_start_date))
        } else if (txtStartTime.text.isEmpty()) {
            showToast(this, getString(R.string.error_msg_select_start_time))
        } else if (txtEndDate.text.isEmpty()) {
            showToast(this, getString(R.string.error_msg_select_end_date))
        } else if (txtEndTime.text.isEmpty()) {
            showToast(this, getString(R.string.error_msg_select_end_time))
        } else if (calStartDate.timeInMillis > calEndDate.timeInMillis) {
            showToast(
                this,
                getString(R.string.error_msg_start_end_date_validation),
                Toast.LENGTH_LONG
            )
        } else
            return true
        return false
    }

    /**
     * Returns a result only when listSelectedGroup is non-empty; every chip's group is in it. Every
     * selected group gets the same start and end times.
     */
    private fun addGroup() {
        if (!checkValidation()) {
            return
        }
        if (listSelectedGroup.isNotEmpty()) {
            // Each selected group becomes one ScheduleGroup whose start and end come from the
            // shared calendars, converted to the server's time format.
            val scheduleGroupList = listSelectedGroup.map {
                ScheduleGroup(
                    groupid = it.groupid,
                    groupName = it.groupName,
                    startTime = DateTimeUtil.getServerTimeFromTimeStamp(calStartDate.time.time),
                    endTime = DateTimeUtil.getServerTimeFromTimeStamp(calEndDate.time.time)
                )
            } as ArrayList<ScheduleGroup>
            val intent = Intent()
            intent.putExtra("scheduleGroupList", scheduleGroupList)
            // isEdit is passed back so the caller can tell whether the list adds new entries or
            // edits an existing one.
            intent.putExtra("isEdit", isEdit)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun showGroupListDialog() {
        // The dialog gets the current selection. Its callback replaces the whole selection and
        // rebuilds every chip from it.
        GroupSelectionDialog.show(this, listGroup, listSelectedGroup) { selectedGroup ->
            listSelectedGroup.clear()
            listSelectedGroup.addAll(selectedGroup)
            addGroupsChipView()
        }
    }

    private fun addGroupsChipView() {
        chipGroup.visible()
        // Clearing first stops chips being duplicated, including the chip setGroupData added in
        // edit mode.
        chipGroup.removeAllViews()
        for (group in listSelectedGroup) {
            chipGroup.addView(getGroupChipView(group))
        }
    }

    /**
     * The close listener removes this exact Group from listSelectedGroup and this chip from the
     * group. It hides chipGroup once the last chip is gone.
     */
    private fun getGroupChipView(group: Group): Chip {
        val chip = LayoutInflater.from(this)
            .inflate(R.layout.chip_item_view_group, chipGroup, false) as Chip
        chip.text = group.groupName
        chip.setOnCloseIconClickListener {
            listSelectedGroup.remove(group)
            chipGroup.removeView(chip)
            chipGroup.setVisibility(chipGroup.childCount > 0)
        }
        return chip
    }

    private fun showDatePicker(textView: TextView) {
        // The dialog opens on the stored date of whichever field was tapped; any other TextView is
        // treated as the end date.
        val year = if (textView.id == R.id.txtStartDate) calStartDate.get(Calendar.YEAR) else calEndDate.get(Calendar.YEAR)
        val month = if (textView.id == R.id.txtStartDate) calStartDate.get(Calendar.MONTH) else calEndDate.get(Calendar.MONTH)
        val day = if (textView.id == R.id.txtStartDate) calStartDate.get(Calendar.DAY_OF_MONTH) else calEndDate.get(Calendar.DAY_OF_MONTH)
        // Only the date fields change, so a time already picked is kept.
        val datePickerDialog = DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            if (textView.id == R.id.txtStartDate) {
                calStartDate.set(Calendar.YEAR, year)
                calStartDate.set(Calendar.MONTH, monthOfYear)
                calStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                txtStartDate.text =
                    DateTimeUtil.getFormattedDateLocale(calStartDate.timeInMillis, "dd-MMM-yyyy")
            } else {
                calEndDate.set(Calendar.YEAR, year)
                calEndDate.set(Calendar.MONTH, monthOfYear)
                calEndDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                txtEndDate.text =
                    DateTimeUtil.getFormattedDateLocale(calEndDate.timeInMillis, "dd-MMM-yyyy")
            }
        }, year, month, day)

        // Start dates can't be before today, and end dates can't be before the start calendar's
        // date. If the start is 5 Mar 10:00, the end picker's earliest day is 5 Mar. minDate
        // limits only the day, so an end time earlier on the same day is still caught by
        // checkValidation.
        if (textView.id == R.id.txtStartDate) {
            datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis
        } else {
            datePickerDialog.datePicker.minDate = calStartDate.timeInMillis
        }

        datePickerDialog.show()
    }

    private fun showTimePicker(textView: TextView) {
        val hour = if (textView.id == R.id.txtStartTime) calStartDate.get(
            Calendar.HOUR_OF_DAY
        ) else calEndDate.get(Calendar.HOUR_OF_DAY)
        val minute = if (textView.id == R.id.txtStartTime) calStartDate.get(
            Calendar.MINUTE
        ) else calEndDate.get(Calendar.MINUTE)

        // A 12-hour clock that opens on the hour and minute of the calendar for the tapped field.
        val picker =
            MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_12H).setHour(hour)
                .setMinute(
                    minute
                ).setTitleText(
                    if (textView.id == R.id.txtStartTime)
                        "Select Start Time" else "Select End Time"
                ).build()

        // Only a positive click writes hour and minute. Dismissing the picker leaves the calendar
        // and text unchanged.
        picker.addOnPositiveButtonClickListener {
            if (textView.id == R.id.txtStartTime) {
                calStartDate.set(Calendar.HOUR_OF_DAY, picker.hour)
                calStartDate.set(Calendar.MINUTE, picker.minute)
                textView.text = DateTimeUtil.getFormattedDateLocale(calStartDate.timeInMillis, "hh:mm a")
            } else {
                calEndDate.set(Calendar.HOUR_OF_DAY, picker.hour)
                calEndDate.set(Calendar.MINUTE, picker.minute)
                textView.text = DateTimeUtil.getFormattedDateLocale(calEndDate.timeInMillis, "hh:mm a")
            }
        }
        // The tag is the field's displayed text at the time of opening.
        picker.show(supportFragmentManager, textView.text.toString())
    }

    private fun getGroupList() {
        // When offline, only a toast is shown: listGroup stays empty and the edit pre-fill never
        // runs.
        if (Utils.isOnLine(this)) {
            addScheduleViewModel.getGroupList(courseId).observe(this, Observer {
                when (it) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        val res = it.data as GroupListRes
                        res.let {
                            if (it.isSuccess()) {
                                // Deleted groups are dropped, then "All" is inserted at index 0
                                // with GROUP_ALL_ID so it heads the dialog list.
                                listGroup.addAll(it.listGroup.nullSafe().filter { it.deleted != true })
                                listGroup.add(
                                    0, Group(
                                        groupName = "All",
                                        groupid = GROUP_ALL_ID
                                    )
                                )
                                // Runs only after listGroup is filled, which is the order
                                // setGroupData needs to find the edited group.
                                setGroupData()
                            }

                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        // An error reply hides the progress indicator and shows the message, so
                        // listGroup stays empty.
                        showToast(this, ErrorHandler.getErrorMessage(this, it.exception))
                    }
                }
            })
        } else {
            showToast(this, getString(R.string.error_msg_no_internet_connection))
        }
    }
}
