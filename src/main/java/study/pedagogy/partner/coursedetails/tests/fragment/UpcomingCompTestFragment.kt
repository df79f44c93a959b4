/*
 * Lists a course's tests and lets the user open, edit or delete each one. newInstance puts the
 * course id and test list into the arguments, and lazy properties read them back. The adapter
 * built from those values is attached to the view's rvTest list on every resume. Row clicks open
 * test details, and menu actions open the editor or confirm a delete. Delete results arrive
 * through TestViewModel and update the same adapter.
 */
package study.pedagogy.partner.coursedetails.tests.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import kotlinx.android.synthetic.main.fragment_upcoming_comp_test.view.*
import study.pedagogy.partner.R
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.coursedetails.tests.TestDetailActivity
import study.pedagogy.partner.coursedetails.tests.adapter.TestsAdapter
import study.pedagogy.partner.coursedetails.tests.viewmodel.TestViewModel
import study.pedagogy.partner.createtest.CreateTestActivity
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.ANALYTICS_TEST_DETAILS
import study.pedagogy.partner.util.ANALYTICS_TEST_ID
import study.pedagogy.partner.util.ANALYTICS_TEST_NAME
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast

class UpcomingCompTestFragment : BaseFragment() {
    companion object {
        /**
         * The "courseId" and "testList" keys must match the ones the lazy properties read.
         */
        fun newInstance(courseId: String, listContent: ArrayList<Content>): UpcomingCompTestFragment {
            return UpcomingCompTestFragment().apply {
                arguments = Bundle().apply {
                    putString("courseId", courseId)
                    putSerializable("testList", listContent)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_upcoming_comp_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        setValues()
    }

    //inject viewModel
    private val testViewModel: TestViewModel by viewModels()
    /**
     * Lazy means the adapter is built once, on first resume, after arguments exist. Later resumes
     * reattach that same instance, so status changes and removals made by deleteTest stay in
     * place.
     */
    private val testListAdapter by lazy { getAdapter() }
    /**
     * getString with a default returns "" when the key is absent.
     */
    private val courseId by lazy { arguments?.getString("courseId", "").nullSafe() }
    private val listContent by lazy { arguments?.getParcelableArrayList<Content>("testList").nullSafe() }

    private fun setValues() {
        // Runs on each onResume, when the fragment's view already exists.
        view?.rvTest!!.adapter = testListAdapter
    }

    private fun getAdapter() = TestsAdapter(
            courseId, listContent,
            {
                // Opens details with the id as a string plus the full content. It then logs the
                // test name and id as a details event.
                TestDetailActivity.start(this, it.id.toString(), it)
                AnalyticsUtil.logAmplitudeEvent(
                        ANALYTICS_TEST_DETAILS,
                        arrayOf(ANALYTICS_TEST_NAME, ANALYTICS_TEST_ID),
                        arrayOf(it.testName, it.id.toString())
                )
            }, { id, testContent, position ->
        when (id) {
            // Uses the mappingId of the test's first linked course and the test id.
            R.id.mnedit -> CreateTestActivity.start(requireContext(), testContent.courses?.get(0)?.mappingId.nullSafe(), testContent.id.nullSafe(), true)
            // Deletion starts only from the dialog's positive button.
            R.id.mnremove -> CommonDialogs.showTwoButtonAlertDialog(
                    requireContext(),
                    getString(R.string.msg_are_sure_want_to_delete_test, testContent.testName),
                    positiveBtnClick = { _, _ -> deleteTest(testContent, position) }
            )
        }
    })

    /**
     * Observes the delete call on the view lifecycle. On success, a test with status
     * "PARTNER_PUBLISH" stays in the list, becomes "DELETE" and has its row at position redrawn.
     * Any other status removes the row at position.
     */
    private fun deleteTest(testContent: Content, position: Int) {
        testViewModel.deleteTest(testContent.id.nullSafe())
                .observe(viewLifecycleOwner) {
                    // Null emissions are skipped.
                    it ?: return@observe
                    when (it) {
                        is ApiResponse.Loading -> showProgress()
                        is ApiResponse.Success -> {
                            hideProgress()
                            // This cast smart-casts data to CommonResponse for the lines below and
                            // throws if it is another type.
                            it.data as CommonResponse
                            // The toast and list update happen only when isSuccess accepts the
                            // response.
                            if (isSuccess(it.data)) {
                                showToast(it.data.responseMessage)
                                if (testContent.status == "PARTNER_PUBLISH") {
                                    testContent.status = "DELETE"
                                    testListAdapter.notifyItemChanged(position)
                                } else testListAdapter.removeItemAt(position)
                            }
                        }
                        is ApiResponse.Error -> {
                            hideProgress()
                            // Shows the exception's message as resolved by ErrorHandler.
                            showToast(ErrorHandler.getErrorMessage(requireActivity(), it.exception))
                        }
                    }
                }

    }

    private fun init() {

    }
}
