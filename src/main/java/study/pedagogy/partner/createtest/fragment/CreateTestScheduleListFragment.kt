/*
 * Shows the schedule groups of a test being created or edited, and turns changes to them into a
 * save request or a move to the review screen. listScheduleGroup is the single list behind the
 * adapter. Results from AddScheduleActivity are merged into it in place, and updateTest reads it
 * to build the request. In edit mode, the first onResume fetches the course's groups so the test's
 * saved groups can be named, then fills the list once. The host must be CreateTestActivity, whose
 * Save-as-draft button (btnSecondary2) this fragment enables whenever there are unsaved changes
 * and disables after a successful save.
 */
package study.pedagogy.partner.createtest.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.Course
import study.pedagogy.partner.api.model.CreateTestModel
import study.pedagogy.partner.api.model.CreateTestRes
import study.pedagogy.partner.api.model.GroupListRes
import study.pedagogy.partner.api.model.ScheduleGroup
import study.pedagogy.partner.api.model.request.UpdateTestReq
import study.pedagogy.partner.createtest.AddScheduleActivity
import study.pedagogy.partner.createtest.CreateTestActivity
import study.pedagogy.partner.createtest.TestReviewBeforePublishActivity
import study.pedagogy.partner.createtest.adapter.ScheduleListAdapter
import study.pedagogy.partner.createtest.viewmodel.CreateTestDetailViewModel
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.widget.ContentLoadingView

@SuppressLint("NotifyDataSetChanged")
class CreateTestScheduleListFragment : BaseFragment() {
    /**
     * Read from the arguments Bundle that getInstance fills; it is null if the fragment was
     * created without them.
     */
    private val course by lazy { arguments?.getParcelable<Course>("course") }
    private val isEdit by lazy { nullSafe(arguments?.getBoolean("isEdit", false)) }
    private val createTestDetailViewModel: CreateTestDetailViewModel by viewModels()
    /**
     * The adapter holds listScheduleGroup itself, so changes made here to that list appear after a
     * notify call.
     */
    private val scheduleListAdapter by lazy { getAdapter() }
    private val listScheduleGroup = ArrayList<ScheduleGroup>()
    /**
     * Stops onResume from loading and appending the saved groups again each time the fragment
     * resumes, for example after returning from AddScheduleActivity.
     */
    private var isGroupListLoaded = false

    /**
     * Closes the host activity only when the review screen returns RESULT_OK with isFinishActivity
     * set; any other result leaves the user on this screen.
     */
    private val reviewTestActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            res.data?.let { data ->
                val isFinishActivity = data.getBooleanExtra("isFinishActivity", false)
                if (isFinishActivity) {
                    activity?.finish()
                }
            }
        }

    companion object {
        fun getInstance(course: Course?, isEdit: Boolean): CreateTestScheduleListFragment {
            val fragment = CreateTestScheduleListFragment()
            val args = Bundle()
            args.putParcelable("course", course)
            args.putBoolean("isEdit", isEdit)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_schedule_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        val loadingView = view?.findViewById<ContentLoadingView>(R.id.loadingView)
        val contentView = view?.findViewById<View>(R.id.rvScheduleList)
        loadingView?.setContentView(contentView)

        // Save as draft starts disabled and is enabled only by an adapter change callback or a
        // result from the add-schedule screen.
        enableSaveAsDraftButton(isEnable = false)

        bindList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but setScheduleGroupList acts only once, in edit mode.
        setScheduleGroupList()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSecondary1 -> (activity as? CreateTestActivity)?.gotoBack()

            // An enabled draft button means there are unsaved changes, so the test is saved first
            // and updateTest opens the review screen after success; otherwise review opens at
            // once.
            R.id.btnPrimary -> {
                // This is a hard cast, so it throws if the host is not CreateTestActivity.
                val btnSecondary2 = (activity as CreateTestActivity).findViewById<MaterialButton>(R.id.btnSecondary2)
                if (btnSecondary2.isEnabled) {
                    val testDetail = (activity as? CreateTestActivity)?.createTestViewModel?.createTestModel
                    updateTest(testDetail, true)
                } else {
                    redirectToTestReviewScreen()
                }
            }

            R.id.btnSecondary2 -> {
                val testDetail = (activity as? CreateTestActivity)?.createTestViewModel?.createTestModel
                updateTest(testDetail)
            }
        }
    }

    private fun setScheduleGroupList() {
        if (isEdit && !isGroupListLoaded) {
            val testDetail = (activity as CreateTestActivity).createTestViewModel.createTestModel
            testDetail?.let { detail ->
                if (nullSafe(detail.studentGroupPublishList).isNotEmpty()) {
                    getGroupListAndDisplay(detail)
                } else {
                    // A test with no saved groups needs no name lookup, so it is marked loaded
                    // without a network call.
                    isGroupListLoaded = true
                }
            }
        }
    }

    private fun bindList() {
        val rvScheduleList = view?.findViewById<RecyclerView>(R.id.rvScheduleList)
        // The first call attaches the adapter; later calls only refresh it, because the adapter
        // already holds the same list.
        if (rvScheduleList?.adapter == null) {
            rvScheduleList?.adapter = scheduleListAdapter
        } else {
            scheduleListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The first callback opens the add screen with no group; the second does nothing; the third
     * opens it in edit mode with the chosen group; the last enables the draft button.
     */
    private fun getAdapter(): ScheduleListAdapter = ScheduleListAdapter(listScheduleGroup,
        { addScheduleGroupLauncher.launch(getIntentForAddScheduleGroup()) },
        { },
        { selectedScheduleGroup ->
            addScheduleGroupLauncher.launch(getIntentForAddScheduleGroup(selectedScheduleGroup, isEdit = true))
        },
        { enableSaveAsDraftButton(isEnable = true) })

    private val addScheduleGroupLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            res.data?.let { data ->
                enableSaveAsDraftButton(isEnable = true)
                val scheduleGroupList = nullSafe(data.getParcelableArrayListExtra<ScheduleGroup>("scheduleGroupList"))
                // In edit mode each returned group either updates the start and end times of the
                // row with the same groupid, or is appended as new. Example: if the rows hold
                // groups 5 and 7 and the result holds 7 and 9, row 7 gets the new times and 9 is
                // added.
                if (data.getBooleanExtra("isEdit", false)) {
                    val editedScheduleGroupList = ArrayList<ScheduleGroup>()
                    for (editedScheduleGroup in scheduleGroupList) {
                        val existingScheduleGroup = listScheduleGroup.firstOrNull { it.groupid == editedScheduleGroup.groupid }
                        if (existingScheduleGroup != null) {
                            existingScheduleGroup.startTime = editedScheduleGroup.startTime
                            existingScheduleGroup.endTime = editedScheduleGroup.endTime
                            scheduleListAdapter.notifyDataSetChanged()
                        } else {
                            editedScheduleGroupList.add(editedScheduleGroup)
                        }
                    }
                    if (editedScheduleGroupList.isNotEmpty()) scheduleListAdapter.addScheduleGroupList(editedScheduleGroupList)
                } else {
                    // In add mode every returned group is appended, with no check for a duplicate
                    // groupid.
                    scheduleListAdapter.addScheduleGroupList(scheduleGroupList)
                }
            }
        }

    private fun enableSaveAsDraftButton(isEnable: Boolean) {
        // The button is in the host activity's layout, not in this fragment's view.
        val btnSecondary2 = (activity as CreateTestActivity).findViewById<MaterialButton>(R.id.btnSecondary2)
        btnSecondary2.setEnabledWithAlpha(isEnable)
    }

    /**
     * The defaults give the add mode; edit mode passes the group to change.
     */
    private fun getIntentForAddScheduleGroup(scheduleGroup: ScheduleGroup? = null, isEdit: Boolean = false): Intent {
        val intent = Intent(requireContext(), AddScheduleActivity::class.java)
        intent.putExtra("courseId", course?.id)
        if (scheduleGroup != null) {
            intent.putExtra("scheduleGroup", scheduleGroup)
        }
        intent.putExtra("isEdit", isEdit)
        return intent
    }

    private fun redirectToTestReviewScreen() {
        val intent = Intent(requireContext(), TestReviewBeforePublishActivity::class.java)
        intent.putExtra("courseId", nullSafe(course?.id))
        val testId = (activity as CreateTestActivity).createTestViewModel.createTestModel?.id
        intent.putExtra("testId", nullSafe(testId))
        intent.putExtra("courseName", nullSafe(course?.courseName))
        intent.putExtra("isEdit", isEdit)
        reviewTestActivityLauncher.launch(intent)
    }

    private fun updateTest(testDetail: CreateTestModel?, redirectToReviewScreen: Boolean = false) {
        if (testDetail == null) return
        val context = requireContext()
        if (!Utils.isOnLine(context)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        val testId = testDetail.id
        val title = nullSafe(testDetail.testName)
        val testDuration = nullSafe(testDetail.duration)
        val isReleaseGrade = nullSafe(testDetail.showResultToStudents)
        val isTimeDurationEditable = nullSafe(testDetail.allowResume)
        // Falls back to one retake when the model has no value.
        val testRetakeCount = nullSafe(testDetail.retakeAttempt, 1)
        val testInstruction = testDetail.instruction

        val updateTestReq = UpdateTestReq(isTimeDurationEditable, testDuration, testId, testInstruction, null,
            null, testRetakeCount, isReleaseGrade, title)

        // The result messages are sent only when results are hidden from students, and both
        // message fields get the same text.
        if (!updateTestReq.showResultToStudents) {
            updateTestReq.messageForResultDisplay = testDetail.messageForResultDisplay
            updateTestReq.messageForResultDisplayDelta = testDetail.messageForResultDisplay
        }

        val studentGroupPublishList = ArrayList<ScheduleGroup>()
        for (item in listScheduleGroup) {
            // A groupid of 0 marks the header row that getGroupListAndDisplay puts first, so it is
            // left out of the request.
            val isHeaderItem = item.groupid == 0
            if (!isHeaderItem) {
                studentGroupPublishList.add(item)
            }
        }

        // With no real groups, studentGroupPublish keeps the value the constructor gave it.
        if (studentGroupPublishList.isNotEmpty()) {
            updateTestReq.studentGroupPublish = studentGroupPublishList
        }

        createTestDetailViewModel.updateTest(updateTestReq).observe(this) { response ->
            when (response) {
                is ApiResponse.Loading -> showProgress()

                is ApiResponse.Success -> {
                    hideProgress()

                    val res = response.data as CreateTestRes
                    // On success the host's model is replaced with the server's copy, so later
                    // saves and the review screen use the updated test.
                    if (isSuccess(res)) {
                        (activity as CreateTestActivity)
                            .createTestViewModel.createTestModel = res.createTestModel
                        enableSaveAsDraftButton(isEnable = false)
                        if (redirectToReviewScreen) {
                            redirectToTestReviewScreen()
                        }
                    }
                }

                is ApiResponse.Error -> {
                    hideProgress()

                    // On error the draft button stays enabled, so the user can retry.
                    val errorMsg = ErrorHandler.getErrorMessage(requireContext(), response.exception)
                    showToast(errorMsg)
                }

                else -> {}
            }
        }
    }

    private fun getGroupListAndDisplay(testDetail: CreateTestModel) {
        val context = requireContext()
        if (!Utils.isOnLine(context)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        // The course's group list is fetched only to fill in the names of the test's saved groups.
        createTestDetailViewModel.getGroupList(course?.id).observe(viewLifecycleOwner) { response ->
            when (response) {
                is ApiResponse.Loading -> {
                    view?.findViewById<ContentLoadingView>(R.id.loadingView)?.showProgress(true)
                }
                is ApiResponse.Success -> {
                    view?.findViewById<ContentLoadingView>(R.id.loadingView)?.hideProgress()

                    val res = response.data as GroupListRes
                    if (isSuccess(res)) {
                        // The group with GROUP_ALL_ID is named "All". Other groups take their name
                        // from the fetched list with the same groupid, or null if no match is
                        // found.
                        testDetail.studentGroupPublishList?.forEach { scheduleGroup ->
                            scheduleGroup.groupName = if (scheduleGroup.groupid == AddScheduleActivity.GROUP_ALL_ID) {
                                "All"
                            } else {
                                res.listGroup?.find { it.groupid == scheduleGroup.groupid }?.groupName
                            }
                        }

                        // An empty ScheduleGroup is added as the first row only when the list is
                        // empty, so repeated loads do not add a second header.
                        if (listScheduleGroup.size == 0) {
                            listScheduleGroup.add(ScheduleGroup())
                        }
                        listScheduleGroup.addAll(nullSafe(testDetail.studentGroupPublishList))
                        bindList()
                        // Set only on success, so after a failed load the next onResume tries
                        // again.
                        isGroupListLoaded = true
                    }
                }
                is ApiResponse.Error -> {
                    view?.findViewById<ContentLoadingView>(R.id.loadingView)?.hideProgress()

                    val errorMsg = ErrorHandler.getErrorMessage(requireContext(), response.exception)
                    showToast(errorMsg)
                }

                else -> {}
            }
        }
    }
}
