/*
 * Shows a read-only summary of a test loaded from the server and lets the user either publish it
 * or go back. On creation the ids come from intent extras, the view model fetches the test
 * details, and setTestData fills the labels and the schedule list from the stored model. Both the
 * fetch and the publish observe an ApiResponse stream tied to this activity's lifecycle, reacting
 * to Loading, Success and Error. After a successful publish, an edit launch returns a result and
 * finishes, while any other launch rebuilds the task stack ending at the course details screen.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_test_review_before_pubish.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CreateTestModel
import study.pedagogy.partner.api.model.CreateTestRes
import study.pedagogy.partner.coursedetails.CourseDetailsActivity
import study.pedagogy.partner.createtest.adapter.ScheduleListReviewTestAdapter
import study.pedagogy.partner.createtest.viewmodel.TestReviewBeforePublishViewModel
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.fromHtml
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.startDrawable
import study.pedagogy.partner.util.visible

class TestReviewBeforePublishActivity : BaseActivity() {

    /**
     * Extras are read lazily on first access, and nullSafe() turns a missing string extra into a
     * non-null String.
     */
    private val testId: String by lazy { intent.getStringExtra("testId").nullSafe() }
    private val courseId: String by lazy { intent.getStringExtra("courseId").nullSafe() }
    private val courseName: String by lazy { intent.getStringExtra("courseName").nullSafe() }
    /**
     * Only the companion launcher puts true here; any other launch without the extra gets false,
     * which picks the stack-rebuilding exit after publishing.
     */
    private val isEdit: Boolean by lazy {  intent.getBooleanExtra("isEdit",false) }

    private val testReviewBeforePublishViewModel: TestReviewBeforePublishViewModel by viewModels()

    /**
     * Stays null until a fetch succeeds and passes isSuccess, so setTestData does nothing before
     * that.
     */
    private var testDetail: CreateTestModel? = null

    companion object {

        /**
         * Sets isEdit to true, so a successful publish hands a result back to the calling fragment
         * instead of rebuilding the task stack.
         */
        fun startActivityForResult(fragment: Fragment , courseId: String, courseName: String, testId: String) {
            val intent = Intent(fragment.requireContext(), TestReviewBeforePublishActivity::class.java).apply {
                putExtra("courseId", courseId)
                putExtra("testId", testId)
                putExtra("courseName", courseName)
                putExtra("isEdit", true)
            }

            // Opened for a result, so a publish returns "isFinishActivity" here; the caller's
            // onActivityResult must match this request code to receive it.
            fragment.startActivityForResult(intent, 106)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_review_before_pubish)
        init()
    }

    private fun init() {
        setupToolbar()
        setBottomBar()
        // Gives linMainReviewTest to contentLoadingView, whose showProgress and hideProgress calls
        // in getTestDetail drive the loading state of the content.
        contentLoadingView.setContentView(linMainReviewTest)

        //Add divider for recyclerview
        val itemDecorator = DividerItemDecoration(
            this, DividerItemDecoration.VERTICAL
        )
        val divider = ContextCompat.getDrawable(this, R.drawable.divider_grey_1dp)
        // The non-null assertion throws if the divider drawable cannot be resolved.
        itemDecorator.setDrawable(divider!!)
        rvTestScheduleList.addItemDecoration(itemDecorator)

        // Runs last so the toolbar, buttons and list decoration are in place before any data
        // arrives.
        getTestDetail()
    }

    private fun setupToolbar() {
        txtMainHeader.text = "Review Test"
        imgLeft.gone()
    }

    private fun setBottomBar(){
        btnPrimary.text = getString(R.string.btn_publish)
        btnSecondary.visible()
        // The activity itself is the click listener, so taps on both buttons arrive in onClick
        // below.
        btnPrimary.setOnClickListener(this)
        btnSecondary.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
            R.id.btnSecondary -> onBackPressed()
            R.id.btnPrimary -> publishTest()
        }
    }

    private fun setTestData() {
        testDetail?.let {
            txtTestName.text = it.testName
            txtTestDuration.text = it.duration.nullSafe().toString()
            // Counts only questions whose status is "PUBLISH"; for example, 5 questions of which 3
            // are published shows 3.
            txtQuesCount.text = it.questions?.count { q -> q.status == "PUBLISH" }.nullSafe().toString()

            //Result visibility indicator
            if (it.showResultToStudents.nullSafe()) {
                txtShowTestResults.startDrawable(R.drawable.ic_tick_black)
            } else {
                txtShowTestResults.startDrawable(R.drawable.ic_close)
            }

            txtAllowResume.setVisibility(it.allowResume.nullSafe())

            // retakeAttempt includes the first attempt, so the label shows one less: 3 attempts
            // shows 2 retakes, and 1 or fewer hides the label.
            if (it.retakeAttempt.nullSafe() > 1) {
                txtAllowRetake.visible()
                txtAllowRetake.text = getString(R.string.txt_allow_retakes, it.retakeAttempt?.minus(1))
            } else {
                txtAllowRetake.gone()
            }

            // The title and the message are shown or hidden together, and the message text is
            // rendered from HTML.
            if (it.messageForResultDisplay.isNullOrEmpty()) {
                txtCustomMessageTitle.gone()
                txtCustomMessage.gone()
            } else {
                txtCustomMessageTitle.visible()
                txtCustomMessage.visible()
                txtCustomMessage.text = it.messageForResultDisplay.fromHtml()
            }

            if (it.instruction.isNullOrEmpty()) {
                txtInstructionTitle.gone()
                txtInstruction.gone()
            } else {
                txtInstructionTitle.visible()
                txtInstruction.visible()
                txtInstruction.text = it.instruction.fromHtml()
            }

            //Student List
            val isStudentList = testDetail?.studentGroupPublishList.nullSafe().isNotEmpty()
            // The title, the divider and the list share one visibility, so the schedule section
            // appears only when there is at least one group.
            txtTestScheduleTitle.setVisibility(isStudentList)
            dividerTestSchedule.setVisibility(isStudentList)
            rvTestScheduleList.setVisibility(isStudentList)

            if (isStudentList) {
                // The adapter is attached only when the list is non-empty.
                rvTestScheduleList.adapter = ScheduleListReviewTestAdapter(testDetail?.studentGroupPublishList.nullSafe())
            }
        }
    }

    private fun getTestDetail() {

        // When offline, only a toast is shown and nothing is observed, so there is no automatic
        // retry.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        testReviewBeforePublishViewModel.getTestDetail(testId, courseId).observe(this) {
            // Null emissions are ignored.
            it ?: return@observe

            when (it) {
                is ApiResponse.Loading -> {
                    contentLoadingView.showProgress(true)
                }

                is ApiResponse.Success -> {

                    contentLoadingView.hideProgress()

                    // Assumes the payload is a CreateTestRes; any other type throws
                    // ClassCastException here.
                    val data = it.data as CreateTestRes
                    // The model is stored and rendered only when isSuccess accepts the response.
                    if (isSuccess(data)) {

                        testDetail = data.createTestModel
                        setTestData()
                    }
                }

                is ApiResponse.Error -> {
                    contentLoadingView.hideProgress()
                    showToast(ErrorHandler.getErrorMessage(this, it.exception))
                }

            }
        }

    }

    private fun publishTest() {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        testReviewBeforePublishViewModel.publishTest(testId).observe(this) {
            it ?: return@observe

            when (it) {
                is ApiResponse.Loading -> {
                    // Uses the activity-level progress rather than contentLoadingView, so the
                    // review content stays on screen while publishing.
                    showProgress()
                }

                is ApiResponse.Success -> {

                    hideProgress()

                    val data = it.data as CreateTestRes
                    if (isSuccess(data)) {
                        showToast(data.responseMessage)
                        // Edit launches pass "isFinishActivity" back through the request started
                        // by the companion launcher, and then this screen closes.
                        if(isEdit){
                            val returnIntent = Intent().apply {
                                putExtra("isFinishActivity", true)
                            }
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }else{
                            val intent = Intent(this, DashboardActivity::class.java)
                            // Launches the parent stack of DashboardActivity, then the dashboard,
                            // then course details on top, so going back from course details leads
                            // to the dashboard.
                            TaskStackBuilder.create(this).apply {
                                addParentStack(DashboardActivity::class.java)
                                addNextIntent(intent)
                                addNextIntent(CourseDetailsActivity.getIntent(this@TestReviewBeforePublishActivity,courseId,courseName))
                                startActivities()
                            }
                        }
                    }
                }

                is ApiResponse.Error -> {
                    // On failure the screen stays open with its content intact, so the user can
                    // tap publish again.
                    hideProgress()
                    showToast(ErrorHandler.getErrorMessage(this, it.exception))
                }

            }
        }
    }


}
