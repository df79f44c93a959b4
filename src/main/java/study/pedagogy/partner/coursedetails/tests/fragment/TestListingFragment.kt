/*
 * Lists one set of tests passed in at creation, together with a course id, a course name and a
 * test type. The arguments are unpacked once the activity exists, and the list gets a grey
 * divider. Each resume attaches a fresh StudentTestListAdapter over the same list. Tapping a
 * finished test opens its analysis with the formatted creation date, the course name and the type;
 * other taps do nothing.
 */
package study.pedagogy.partner.coursedetails.tests.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_student_test_list.*
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.coursedetails.tests.AnalysisActivity
import study.pedagogy.partner.coursedetails.tests.adapter.StudentTestListAdapter
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe

class TestListingFragment : BaseFragment() {
    private lateinit var studentTestListAdapter: StudentTestListAdapter
    /**
     * Set from the TESTTYPE argument and stays 0 when that key is absent.
     */
    private var testType = 0
    /**
     * One instance for the fragment's life; each new adapter is handed this same object.
     */
    private val listContent = ArrayList<Content>()

    private var courseId = ""
    private var courseName = ""

    companion object {
        fun newInstance(
            courseId: String,
            courseName: String,
            listContent: ArrayList<Content>,
            testType: Int
        ): TestListingFragment {
            return TestListingFragment().apply {
                arguments = Bundle().apply {
                    putString("courseId", courseId)
                    putString("courseName", courseName)
                    putInt("TESTTYPE", testType)
                    // These keys must match the ones handleIntentExtras reads back; the list is
                    // stored as a Serializable ArrayList.
                    putSerializable("testList", listContent)
                }
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_test_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are unpacked before the list is shown, since setValues in onResume reads
        // listContent, courseName and testType.
        handleIntentExtras()
        val mDividerItemDecoration = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(),  R.drawable.divider_grey_1dp)
        // The !! throws if the divider drawable cannot be loaded.
        mDividerItemDecoration.setDrawable(drawable!!)
        rvStudenttest.addItemDecoration(mDividerItemDecoration)
        init()
    }

    override fun onResume() {
        super.onResume()
        // A new adapter is created on every resume over the current listContent.
        setValues()
    }

    private fun handleIntentExtras() {
        arguments?.let {
            // The casts throw if "courseId" or "courseName" is missing. A missing "TESTTYPE"
            // defaults to 0. The list is cleared first, so a new view does not repeat entries.
            courseId = it.getString("courseId") as String
            val listContent = it.getSerializable("testList") as ArrayList<Content>
            this.listContent.clear()
            this.listContent.addAll(listContent)
            courseName = it.getString("courseName") as String
            testType = it.getInt("TESTTYPE", 0)
        }
    }

    private fun init() {
        observerViewModel()
    }

    private fun setValues() {
        // The click lambda receives the tapped Content item.
        studentTestListAdapter = StudentTestListAdapter(requireContext(), listContent, 10, testType) {
                handleTestItemClick(it)
        }
        rvStudenttest.adapter = studentTestListAdapter
    }

    private fun handleTestItemClick(content: Content) {
        // Only a status of exactly FINISH opens the analysis screen; any other value, including a
        // different letter case, is ignored.
        if (content.status.equals("FINISH")) {
            // The creation date is formatted as day-month-year with a 12-hour time before it is
            // passed on.
            AnalysisActivity.start(
                requireContext(),
                content.id,
                Utils.getDate(content.createdDate.nullSafe(), "dd-MMM-yyyy 'at' hh:mm aa"),
                courseName,
                testType
            )
        }

    }

    private fun getCourses() {

    }

    private fun observerViewModel() {

    }
}
