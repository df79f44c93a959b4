/*
 * Shows the details of one test, passed in by a fragment, and lists the students attached to it.
 * start packs the test Content and its id into the Intent. onCreate reads them back, fills the
 * header from the Content, then asks the view model for the students and observes the LiveData
 * result. Tapping a student opens AnalysisActivity and logs an analytics event. The edit button
 * opens CreateTestActivity, and a RESULT_OK result with request code 101 either closes this screen
 * or redraws the header.
 */
package study.pedagogy.partner.coursedetails.tests

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.activity_test_detail.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.coursedetails.tests.adapter.StudentListAdapter
import study.pedagogy.partner.coursedetails.tests.viewmodel.TestDetailViewModel
import study.pedagogy.partner.createtest.CreateTestActivity
import study.pedagogy.partner.request.StudentSectionTestRequest
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.response.StudentData
import study.pedagogy.partner.util.ANALYTICS_ACCOUNT_ID
import study.pedagogy.partner.util.ANALYTICS_STUDENT_DETAILS
import study.pedagogy.partner.util.ANALYTICS_STUDENT_NAME
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

class TestDetailActivity : BaseActivity(), View.OnClickListener {

    private var testContent: Content? = null
    private var studentListAdapter: StudentListAdapter? = null
    private val testDetailViewModel by viewModels<TestDetailViewModel>()
    /**
     * Backing list handed to the adapter; setValues appends to it rather than replacing it.
     */
    private val listStudentTests = arrayListOf<Content>()
    /**
     * Lazy, so the extra is read on first use in init, after the Intent is set; nullSafe gives
     * getStudentList a non-null String even when the extra is missing.
     */
    private val partnerTestId by lazy {
        intent.getStringExtra("partnerTestId").nullSafe()
    }

    companion object {
        /**
         * The test Content travels as a Parcelable under "testObj" and the id under
         * "partnerTestId"; init reads both back under the same keys.
         */
        fun start(
            fragment: Fragment,
            partnerTestId: String,
            testContent: Content,
        ) {
            val context = fragment.requireContext()
            val intent = Intent(context, TestDetailActivity::class.java).apply {
                putExtra("testObj", testContent)
                putExtra("partnerTestId", partnerTestId)
            }
            fragment.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_detail)
        init()
    }

    private fun init() {
        // Must run before setupToolbar, which reads every header value from testContent; if it is
        // null, each field falls back through nullSafe.
        testContent = intent?.getParcelableExtra<Content>("testObj")
        setupToolbar()
        getStudentList(partnerTestId)
    }

    private fun setupToolbar() {
        txtMainHeader.text = testContent?.testName.nullSafe()
        txtMin.text = testContent?.duration?.toString().nullSafe()
        // Shows allowedQuestions when hasAllowedQuestions is true, otherwise total. For example,
        // allowedQuestions 20 with total 30 shows "20" when the flag is set and "30" when it is
        // not.
        txtQuestion.text = if (testContent?.historyData?.hasAllowedQuestions.nullSafe()) {
            testContent?.historyData?.allowedQuestions.nullSafe().toString()

        } else {
            testContent?.historyData?.total.nullSafe().toString()

        }
        tvfirst.text = getString(
            R.string.str_created_on,
            Utils.getDate(testContent?.createdDate.nullSafe(), "dd-MMM-yyyy 'at' hh:mm aa")
        )
        tvsecound.text = getString(
            R.string.str_last_updated,
            Utils.getDate(testContent?.lastModifiedDate.nullSafe(), "dd-MMM-yyyy 'at' hh:mm aa")
        )
        imgRight.setOnClickListener(this)
        imgLeft.setOnClickListener(this)
        txtshowmore.setOnClickListener(this)
        // The edit button is shown only when the role check allows "createTest" for the first
        // course's mappingId and the test status is not "DELETE".
        if (MyRoleUtils.isAllowedFeature(
                "createTest",
                testContent?.courses?.get(0)?.mappingId.nullSafe()
            ) && testContent?.status != "DELETE"
        ) {
            imgRight.visible()
        } else {
            imgRight.gone()
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft -> {
                onBackPressed()
            }

            R.id.imgRight -> {
                // Opens the editor for this test, using the same first-course mappingId as the
                // visibility check above.
                CreateTestActivity.start(
                    this,
                    testContent?.courses?.get(0)?.mappingId.nullSafe(),
                    testContent?.id.nullSafe(),
                    true
                )
            }

            R.id.txtshowmore -> {
                // Each tap flips the date block between VISIBLE and GONE and swaps the label to
                // match.
                if (datetimeContent.visibility == View.VISIBLE) {
                    datetimeContent.visibility = View.GONE
                    txtshowmore.text = "Show more"
                } else {
                    datetimeContent.visibility = View.VISIBLE
                    txtshowmore.text = "Show less"
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 101 and non-null data is handled. An "isDelete" flag
        // of true closes this screen; otherwise the header is rebuilt from testContent.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    if (data != null) {
                        if (data.getBooleanExtra("isDelete", false)) {
                            finish()
                        } else {
                            setupToolbar()
                        }
                    }
                }
            }
        }
    }

    private fun getStudentList(testId: String) {
        // When offline, the user gets a toast, no request is made, and the student list stays
        // unset.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        val request = StudentSectionTestRequest(testId)
        // The observer is tied to this activity's lifecycle. Loading shows progress, and both
        // Success and Error hide it. A Success whose body fails isSuccess hides progress but
        // leaves the list unchanged.
        testDetailViewModel.getStudentsOfSectionTest(request).observe(this) {
            when (it) {
                is ApiResponse.Loading -> {
                    showProgress()
                }
                is ApiResponse.Success -> {
                    hideProgress()
                    // Unchecked cast; a payload of any other type throws ClassCastException here.
                    val responseData = it.data as StudentData
                    if (responseData.isSuccess()) {
                        setValues(responseData.studntdata?.content.nullSafe())
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    showToast(ErrorHandler.getErrorMessage(this, it.exception))
                }

            }
        }
    }

    private fun setValues(content: List<Content>) {
        if (content.isNotEmpty()) {
            listStudentTests.addAll(content)
        }

        // The adapter is rebuilt and attached even when content is empty, so the RecyclerView
        // still gets an adapter.
        studentListAdapter = StudentListAdapter(this, listStudentTests, 10) {
            handleStudentItemClick(it)
        }
        rvStudent.adapter = studentListAdapter

    }

    private fun handleStudentItemClick(content: Content) {
        // Passes the row's id, its created date in the same format as the header, and "first last"
        // as the display name.
        AnalysisActivity.start(
            this,
            content.id,
           Utils.getDate(content.createdDate.nullSafe(), "dd-MMM-yyyy 'at' hh:mm aa"),
            content.firstName + " " + content.lastName,
            0
        )
        // Names and values are matched by position, so the student name pairs with the name key
        // and the id with the account key.
        AnalyticsUtil.logAmplitudeEvent(
            ANALYTICS_STUDENT_DETAILS,
            arrayOf(ANALYTICS_STUDENT_NAME, ANALYTICS_ACCOUNT_ID),
            arrayOf(
                content.firstName + " " + content.lastName, content.id
            )
        )
    }
}
