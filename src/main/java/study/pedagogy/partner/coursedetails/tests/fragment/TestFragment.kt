/*
 * Shows a course's tests split across three tabbed pages. Each time the fragment resumes, it asks
 * the view model for the tests of the course named in its arguments. It sorts the result
 * newest-modified first, filters it into upcoming, completed and always-on lists, and then builds
 * a new pager adapter with one page per list. The create-test button is shown only when the role
 * check allows it, and it opens the creation screen for the same course.
 */
package study.pedagogy.partner.coursedetails.tests.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_tests.*
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.coursedetails.tests.adapter.UpcomingCompAdapter
import study.pedagogy.partner.coursedetails.tests.viewmodel.TestViewModel
import study.pedagogy.partner.createtest.CreateTestActivity
import study.pedagogy.partner.request.MapingID
import study.pedagogy.partner.request.TestRequest
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.response.TestDetailRes
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.getClassName
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility

class TestFragment : BaseFragment() {
    /**
     * Scoped to this fragment, so it lives as long as the fragment does, across configuration
     * changes.
     */
    private val testViewModel by viewModels<TestViewModel>()
    private var listUpcomingContent = ArrayList<Content>()
    private var notScheduled = ArrayList<Content>()
    private var listcompletedContent = ArrayList<Content>()
    /**
     * Read from the arguments on first access, with an empty default when the key is absent;
     * newInstance is how the key gets set.
     */
    private val courseId by lazy { (arguments?.getString("courseId", "")).nullSafe() }

    companion object {
        fun newInstance(courseId: String): TestFragment {
            return TestFragment().apply {
                arguments = Bundle().apply {
                    putString("courseId", courseId)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the create-test screen requests the list again
        // and rebuilds the pages.
        getTests()
    }

    private fun init() {
        // Visibility follows the feature check for this course; the tabs take their titles from
        // the pager adapter that setupViewPager attaches later.
        btnCreateTest.setVisibility(MyRoleUtils.isAllowedFeature("createTest", courseId))
        tabTestLayout.setupWithViewPager(vpTestDetails)
        btnCreateTest.setOnClickListener(this)
    }

    private fun setValues() {
        setupViewPager()
    }

    private fun getTests() {
        val request = TestRequest(arrayListOf(MapingID(courseId)))
        // The observer is tied to this fragment's view.
        testViewModel.testList(request).observe(viewLifecycleOwner, Observer { it ->
            when (it) {
                is ApiResponse.Loading -> {
                    showProgress()
                }
                is ApiResponse.Success -> {
                    hideProgress()
                    // The cast assumes the success payload of this call is a TestDetailRes.
                    val listTestData = it.data as TestDetailRes
                    // Newest modified tests first
                    val list = listTestData.testData?.content.nullSafe()
                        .sortedWith(compareByDescending { it.lastModifiedDate })
                    // Published to a student group: upcoming; saved for incomplete tests: completed; unpublished: always on
                    listUpcomingContent = list.filter { it.studentGroupPublish != null } as ArrayList<Content>
                    // A test can land in both upcoming and completed, while upcoming and always-on
                    // split the list by whether studentGroupPublish is set. For example, 5 tests
                    // with 3 published, 2 of which are also saved, give 3 upcoming, 2 completed
                    // and 2 always-on.
                    listcompletedContent = list.filter {
                        it.saveTestForUncomplateTest.nullSafe(
                            false
                        )
                    } as ArrayList<Content>
                    notScheduled = list.filter { it.studentGroupPublish == null } as ArrayList<Content>
                    // Pages are built only after a successful load, so they hold the lists from
                    // the latest response.
                    setValues()
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    // Failures are only logged; pages from an earlier load stay as they were.
                    val errorMessage = ErrorHandler.getErrorMessage(requireContext(),it.exception)
                    Logger.v(getClassName(), "Fail API call: $errorMessage")
                }
            }
        })
    }

    private fun setupViewPager() {
        // Page order must match the order of titles: upcoming, completed, always on.
        val list = arrayListOf<Fragment>(
            UpcomingCompTestFragment.newInstance(courseId, listUpcomingContent),
            UpcomingCompTestFragment.newInstance(courseId, listcompletedContent),
            UpcomingCompTestFragment.newInstance(
                courseId,
                notScheduled
            )
        )
        val titles = arrayOf(
            getString(R.string.str_upcoming),
            getString(R.string.str_completed),
            getString(R.string.str_always_on)
        )
        // Uses the child fragment manager because the pages live inside this fragment.
        val adapter = UpcomingCompAdapter(childFragmentManager, list,titles )
        vpTestDetails.adapter = adapter
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.btnCreateTest -> {
                CreateTestActivity.start(requireContext(), courseId)
            }
        }
    }
}
