/*
 * Collects a test's details (name, duration, instructions, whether students see results, retake
 * attempts and resume) and saves them on the server in two steps: a create call with only name,
 * duration and course, then an update call with every setting. The host activity's
 * createTestViewModel.createTestModel is the shared state: while it is null a click creates a
 * test, otherwise it updates that one. In edit mode the form is filled from that model, and after
 * a successful update the model's fields are overwritten in place. A successful update moves the
 * activity to its next step, and the fragment must be hosted by CreateTestActivity, since it casts
 * to it throughout.
 */
package study.pedagogy.partner.createtest.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import kotlinx.android.synthetic.main.fragment_create_test_detail.*
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.Course
import study.pedagogy.partner.api.model.CreateTestModel
import study.pedagogy.partner.api.model.CreateTestRes
import study.pedagogy.partner.api.model.request.CourseReq
import study.pedagogy.partner.api.model.request.CreateTestReq
import study.pedagogy.partner.api.model.request.UpdateTestReq
import study.pedagogy.partner.createtest.CreateTestActivity
import study.pedagogy.partner.createtest.viewmodel.CreateTestDetailViewModel
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.getClassName
import study.pedagogy.partner.util.getTrimText
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.hideKeyboard
import study.pedagogy.partner.util.isEmpty
import study.pedagogy.partner.util.isNotEmpty
import study.pedagogy.partner.util.makeScrollableInScrollView
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.toIntOrDefaultValue
import study.pedagogy.partner.util.visible

class CreateTestDetailFragment : BaseFragment() {

    /**
     * Read once from the arguments; its id and first subject id become the mapping and subject of
     * the course sent with the create call.
     */
    private val course: Course? by lazy {
        arguments?.getParcelable("course")
    }

    private val indexId: String? by lazy {
        arguments?.getString("indexId", "").nullSafe()
    }

    /**
     * Decides whether the form is prefilled and whether the update result is merged into the
     * existing model or replaces it.
     */
    private val isEdit: Boolean by lazy {
        arguments?.getBoolean("isEdit", false).nullSafe()
    }

    companion object {
        /**
         * The values go into the arguments bundle so they survive fragment recreation, and the
         * keys must match the ones the lazy properties read.
         */
        fun getInstance(
            course: Course?,
            indexId: String,
            isEdit: Boolean = false
        ): CreateTestDetailFragment {
            val fragment = CreateTestDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable("course", course)
            bundle.putString("indexId", indexId)
            bundle.putBoolean("isEdit", isEdit)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val createTestDetailViewModel: CreateTestDetailViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_test_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The custom message field is shown only while the hide option is picked, and
        // checkValidation uses that visibility to decide whether a message is required.
        rgTestResult.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbShow) {
                gone(txtTypeCustomMessageHint)
                gone(tiCustomMessage)
            } else {
                visible(txtTypeCustomMessageHint)
                visible(tiCustomMessage)
            }
        }

        cbAllowRetake.setOnCheckedChangeListener { _, isChecked ->
            tiRetakeAttempts.visibility = if (isChecked) View.VISIBLE else View.GONE
            // Runs on every toggle, checked or not, so a count typed before unchecking is lost.
            edtRetakeAttempts.setText("1")
        }
        makeScrollableInScrollView(edtCustomMessage)
        setEditTestData()
    }

    private fun setEditTestData() {
        // Only edit mode prefills, and it reads the model shared through the activity.
        if (!isEdit) return
        val createTestModel = (activity as CreateTestActivity).createTestViewModel.createTestModel
        createTestModel?.let {
            edtTestName.setText(it.testName)
            edtDuration.setText("${it.duration}")

            if (!it.instruction.isNullOrEmpty()) edtInstructions.setText(it.instruction)
            // Checking a radio button fires the listener set in init, so the custom message
            // field's visibility follows the stored setting.
            if (it.showResultToStudents.nullSafe()) rbShow.isChecked = true else rbHide.isChecked =
                true
            if (!it.messageForResultDisplay.isNullOrEmpty()) edtCustomMessage.setText(it.messageForResultDisplay)

            // The stored count includes the first attempt, while the field shows only extra
            // attempts: a stored 3 shows 2, and updateTest adds the 1 back.
            if (it.retakeAttempt.nullSafe() > 1) {
                // Checking the box runs its listener, which writes "1" to the field, so the real
                // value must be set after this line.
                cbAllowRetake.isChecked = true
                edtRetakeAttempts.setText("${it.retakeAttempt?.minus(1)}")
            } else cbAllowRetake.isChecked = false

            cbAllowResume.isChecked = it.allowResume.nullSafe()
        }
    }

    /**
     * Reports only the first failing rule, sets that field's error and returns false. Errors from
     * an earlier click are not cleared here.
     */
    private fun checkValidation(): Boolean {
        when {
            edtTestName.isEmpty() -> {
                tiTestName.error = getString(R.string.msg_enter_test_name)
            }
            edtDuration.isEmpty() -> {
                tiDuration.error = getString(R.string.msg_enter_duration)
            }
            else -> {
                if (tiCustomMessage.isVisible) {
                    if (edtCustomMessage.isEmpty()) {
                        tiCustomMessage.error = getString(R.string.msg_enter_message)
                    } else return true
                } else return true
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPrimary -> {
                val createTestModel =
                    (activity as CreateTestActivity).createTestViewModel.createTestModel
                // With no model yet, the test is created first and then updated through
                // callCreateTestApi.
                if (createTestModel == null) callCreateTestApi()
                else updateTest((activity as CreateTestActivity).createTestViewModel.createTestModel)
            }
        }
    }

    private fun callCreateTestApi() {
        if (!Utils.isOnLine(requireContext())) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        // The connectivity check runs before validation, so an offline click shows only the toast,
        // with no field errors.
        if (!checkValidation()) return
        hideKeyboard()
        val courseReq = CourseReq(
            indexId = indexId,
            mappingId = course?.id,
            subjectId = course?.subjectIds?.get(0)
        )
        val request = CreateTestReq(
            testName = edtTestName.getTrimText(),
            duration = edtDuration.getTrimText(),
            courses = arrayListOf(courseReq)
        )
        // The LiveData is observed with the fragment as lifecycle owner, and each call adds a
        // fresh observer for its own request.
        createTestDetailViewModel.createTest(request).observe(this, {
            when (it) {
                is ApiResponse.Loading -> showProgress()
                is ApiResponse.Success -> {
                    val response = it.data as CreateTestRes
                    if (response.isSuccess()) {
                        Logger.v(getClassName(), "callCreateTestApi: ${response.createTestModel?.testName}")
                        // The created model is stored at once, so a click after a failed update
                        // updates this test rather than creating another. The create call carries
                        // only name, duration and course, so the returned model is fed straight
                        // into the update to send the other settings. The update validates again.
                        (activity as CreateTestActivity).createTestViewModel.createTestModel = response.createTestModel
                        // The progress indicator stays visible on success because updateTest hides
                        // it when its own call finishes.
                        updateTest(response.createTestModel)
                    } else hideProgress()
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    showToast(ErrorHandler.getErrorMessage(requireContext(), it.exception))
                }
                else -> {}
            }
        })
    }

    private fun updateTest(createTestModel: CreateTestModel?) {
        // Without a model there is no id to update, so nothing happens.
        createTestModel ?: return
        if (!Utils.isOnLine(requireContext())) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        if (!checkValidation()) return
        val request = UpdateTestReq(
            allowResume = cbAllowResume.isChecked,
            duration = Integer.parseInt(edtDuration.getTrimText()),
            id = createTestModel.id,
            retakeAttempt = 1,
            showResultToStudents = rgTestResult.checkedRadioButtonId == R.id.rbShow,
            testName = edtTestName.getTrimText()
        )
        // The message is sent only when results are hidden, and the delta field carries the same
        // text.
        if (!request.showResultToStudents) {
            request.messageForResultDisplay = edtCustomMessage.getTrimText()
            request.messageForResultDisplayDelta = request.messageForResultDisplay
        }
        if (edtInstructions.isNotEmpty()) request.instruction = edtInstructions.getTrimText()
        if (cbAllowRetake.isChecked) {
            val allowedAttempts = edtRetakeAttempts.getTrimText().toIntOrDefaultValue(1)
            // A field value of 2 sends 3, counting the first attempt, and text that does not parse
            // falls back to 1, which sends 2.
            request.retakeAttempt = allowedAttempts + 1
        }
        // Publish groups already on the model are carried forward only when the list has entries.
        if (createTestModel.studentGroupPublishList != null && createTestModel.studentGroupPublishList?.isNotEmpty() == true)
            request.studentGroupPublish = createTestModel.studentGroupPublishList

        createTestDetailViewModel.updateTest(request).observe(this, {
            when (it) {
                is ApiResponse.Loading -> showProgress()
                is ApiResponse.Success -> {
                    hideProgress()
                    val response = it.data as CreateTestRes
                    // On a response that is not a success the page stays open with the progress
                    // hidden and no message shown.
                    if (response.isSuccess()) {
                        updateCreateTestResModel(response.createTestModel)
                        (activity as CreateTestActivity).gotoNext()
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    showToast(ErrorHandler.getErrorMessage(requireContext(), it.exception))
                }
                else -> {}
            }
        })
    }

    /**
     * In edit mode the returned values are copied onto the existing model, so the fields not
     * listed, such as its id and publish groups, keep their values. In create mode the returned
     * model replaces the one stored after the create call.
     */
    private fun updateCreateTestResModel(createTestModel: CreateTestModel?) {
        if (createTestModel != null) {
            if (isEdit) {
                val oldCreateTestModel =
                    (activity as CreateTestActivity).createTestViewModel.createTestModel
                oldCreateTestModel?.apply {
                    testName = createTestModel.testName
                    duration = createTestModel.duration
                    instruction = createTestModel.instruction
                    showResultToStudents = createTestModel.showResultToStudents
                    messageForResultDisplay = createTestModel.messageForResultDisplay
                    retakeAttempt = createTestModel.retakeAttempt
                    allowResume = createTestModel.allowResume
                }
            } else (activity as CreateTestActivity).createTestViewModel.createTestModel =
                createTestModel
        }
    }
}
