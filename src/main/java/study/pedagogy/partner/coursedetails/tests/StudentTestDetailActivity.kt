/*
 * Shows one student's tests for a course in two ViewPager tabs and lets the user switch the
 * student between active and inactive. The start method packs the launch data into intent extras.
 * init reads the parcelable student, wires the switch and toolbar, then loads the tests.
 * getStudentTestList observes a view-model call whose success carries two TestDetailRes, which
 * setupViewPager turns into the two tabs. A confirmed switch change goes through
 * disableorenableUser, and studentData.enabled changes only when the server reports success, so it
 * stays the value the switch is reset to.
 */
package study.pedagogy.partner.coursedetails.tests

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_test_listing.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.StudentData
import study.pedagogy.partner.coursedetails.tests.adapter.TestListingAdapter
import study.pedagogy.partner.coursedetails.tests.fragment.TestListingFragment
import study.pedagogy.partner.coursedetails.tests.viewmodel.StudentTestDetailViewModel
import study.pedagogy.partner.request.MapingID
import study.pedagogy.partner.request.TestRequest
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.response.TestDetailRes
import study.pedagogy.partner.util.ANALYTICS_STATUS
import study.pedagogy.partner.util.ANALYTICS_STATUS_ACTIVE
import study.pedagogy.partner.util.ANALYTICS_STATUS_INACTIVE
import study.pedagogy.partner.util.ANALYTICS_STUDENT_ACTIVE_STATUS_CHANGED
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast

class StudentTestDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled in init from the "studentObj" extra; its enabled flag is the stored state that every
     * switch reset reads back.
     */
    private var studentData: StudentData? = null
    private val studentTestDetailViewModel: StudentTestDetailViewModel by viewModels()
    private val listStudentTests = arrayListOf<Content>()
    /**
     * Read lazily, so the intent is first touched on use rather than at construction; the same
     * holds for studentId and courseId below.
     */
    private val courseName: String by lazy {
        nullSafe(intent.getStringExtra("courseName"))
    }
    private val studentId: String by lazy {
        nullSafe(intent.getStringExtra("studentId"))
    }
    private val courseId: String by lazy {
        nullSafe(intent.getStringExtra("courseId"))
    }

    companion object {
        /**
         * The extra keys written here must match those read by the lazy properties and by init, or
         * the values arrive as null.
         */
        fun start(fragment: Fragment, courseId:String,studentData: StudentData, studentId: String, courseName: String) {
            val intent: Intent = Intent(fragment.requireContext(), StudentTestDetailActivity::class.java).apply {
                putExtra("studentObj", studentData)
                putExtra("courseName", courseName)
                putExtra("studentId", studentId)
                putExtra("courseId", courseId)
            }
            fragment.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_listing)
        init()
    }

    private fun init() {
        studentData = intent?.getParcelableExtra("studentObj")
        // The switch gets its value before the listener is attached, so this initial setting opens
        // no dialog.
        swActive.isChecked = nullSafe(studentData?.enabled)
        tabTestListLayout.setupWithViewPager(vpTestList)
        setupToolbar()
        // Ask for confirmation before changing the student's state; on "No" the switch is reset
        swActive.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // A dialog opens only when the new position differs from the stored state. For
                // example, with enabled = false, turning the switch on gives isChecked = true and
                // opens the dialog. Pressing "No" sets the switch back to false, which fires the
                // listener again with false; that is the off branch, where the guard finds enabled
                // false and shows nothing.
                if (!nullSafe(studentData?.enabled))
                    CommonDialogs.showTwoButtonAlertDialog(this,getString(R.string.msg_active_user),getString(R.string.btnYes),getString(R.string.btnNo),{_,_->
                    disableorenableUser(isChecked)
                    }, {_,_->
                        swActive.isChecked = nullSafe(studentData?.enabled)
                    })
            } else {
                // Mirror of the branch above: the dialog opens only when turning off a student who
                // is stored as enabled.
                if (nullSafe(studentData?.enabled))
                    CommonDialogs.showTwoButtonAlertDialog(this,getString(R.string.msg_inactive_user),getString(R.string.btnYes),getString(R.string.btnNo),{_,_->
                disableorenableUser(isChecked)
                    },{_,_->
                        swActive.isChecked = nullSafe(studentData?.enabled)
                    })
            }
        }
        getStudentTestList()
    }

    private fun setupToolbar() {
        txtSubTopHeader.visibility = View.VISIBLE
        txtSubTopHeader.text = courseName
        txtMainHeader.text = "${studentData?.firstname} ${studentData?.lastname}"
        imgRight.setOnClickListener(this)
        imgLeft.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only imgLeft is handled here; any other id, including imgRight, gets only the base class
        // handling.
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft -> {
                onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            101 -> {
                data?.let {
                    // An "isDelete" extra of true closes this screen; any other result for request
                    // 101 only redraws the toolbar from studentData.
                    if (it.getBooleanExtra("isDelete", false)) {
                        finish()
                    } else
                        setupToolbar()
                }
            }
        }
    }

    /**
     * The header first shows the count of the first list, since tab 0 is selected when the adapter
     * is set.
     */
    private fun setupViewPager(listContent: List<Content>, listContentCustTest: List<Content>) {
        lytHeader.text =
            "(${listContent.size}) ${resources.getString(R.string.str_tests)}"
        val list = arrayListOf<Fragment>()
        list.add(
            TestListingFragment.newInstance(
                courseId,
                courseName, ArrayList(listContent), 1
            )
        )
        list.add(
            TestListingFragment.newInstance(
                courseId,
                courseName,
                ArrayList(listContentCustTest), 2
            )
        )
        // Tab titles follow the fragment list's order: the first list, then the self-created
        // tests.
        val adapter = TestListingAdapter(
            supportFragmentManager,
            list,
            arrayOf(
                getString(R.string.txtTests),
                getString(R.string.str_self_created_test)
            )
        )
        vpTestList.adapter = adapter
        vpTestList.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Position 0 shows the count of the first list, and any other position shows the count
            // of the second.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        lytHeader.text =
                            "(${listContent.size}) ${resources.getString(R.string.str_tests)}"
                    }
                    else -> {
                        lytHeader.text =
                            "(${listContentCustTest.size}) ${resources.getString(R.string.str_tests)}"
                    }
                }
            }
        })
    }

    private fun getStudentTestList(){
        // When offline, a toast is shown and nothing is requested, so the tabs are never built on
        // this path.
        if (!Utils.isOnLine(this)) {
            showToast(this, getString(R.string.error_msg_no_internet_connection))
            return
        }
        val request =
            TestRequest(courses = arrayListOf(MapingID(mappingId = courseId)))
        // The server student id comes from the parcelable's studentid, while the status change
        // below uses the studentId intent extra.
        studentTestDetailViewModel.getStudentsTest(request, nullSafe(studentData?.studentid)).observe(this, {
            when (it) {
                is ApiResponse.Loading -> showProgress()
                is ApiResponse.Success -> {
                    hideProgress()
                    // The success payload is cast to a Pair of two TestDetailRes; any other shape
                    // throws a ClassCastException here.
                    val responsePair = it.data as Pair<*, *>
                    val first = responsePair.first as TestDetailRes
                    val second = responsePair.second as TestDetailRes
                    // The tabs are built only when both responses succeed; otherwise the loader is
                    // hidden and nothing else changes.
                    if (isSuccess(first) && isSuccess(second)) {
                        setupViewPager(nullSafe(first.testData?.content),nullSafe(second.testData?.content))
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    showToast(this, ErrorHandler.getErrorMessage(this, it.exception))
                }
            }
        })
    }

    private fun disableorenableUser(status: Boolean){
        // The callback is registered with this activity as lifecycle owner, so results arriving
        // after it is destroyed are not delivered.
        studentTestDetailViewModel.activeInactiveUser(status,studentId).observe(this, {
            when (it) {
                is ApiResponse.Loading -> showProgress()
                is ApiResponse.Success -> {
                    hideProgress()
                    val response = it.data as CommonResponse
                    // On success the stored flag is inverted rather than set to status; for
                    // example, enabled = true becomes false and logs the inactive event. On a
                    // failed response the switch reverts to the unchanged stored flag, without a
                    // toast.
                    if (isSuccess(response)) {
                        studentData?.enabled=!nullSafe(studentData?.enabled)
                        if(studentData?.enabled==true)
                            AnalyticsUtil.logAmplitudeEvent(ANALYTICS_STUDENT_ACTIVE_STATUS_CHANGED, arrayOf(ANALYTICS_STATUS), arrayOf(ANALYTICS_STATUS_ACTIVE))
                        else{
                            AnalyticsUtil.logAmplitudeEvent(ANALYTICS_STUDENT_ACTIVE_STATUS_CHANGED, arrayOf(ANALYTICS_STATUS)  , arrayOf(ANALYTICS_STATUS_INACTIVE))
                        }
                    } else swActive.isChecked = nullSafe(studentData?.enabled)
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    // The switch goes back to the stored state, as "No" does.
                    swActive.isChecked = nullSafe(studentData?.enabled)
                    showToast(this, ErrorHandler.getErrorMessage(this, it.exception))
                }
            }
        })
    }

    /**
     * Only a non-null, non-empty list is appended to listStudentTests; null or empty input leaves
     * it unchanged.
     */
    private fun setValues(content: List<Content>?) {
        content?.run {
            if (size > 0)
                listStudentTests.addAll(this)
        }
    }
}
