/*
 * Shows one course's content as tabs over a view pager. The course id from the newInstance
 * arguments is read once the view exists. The tab layout is then bound to the pager, and the
 * course detail is requested through the view model if the device is online. Responses drive a
 * progress indicator and error toasts. A successful body has its first subject's indexes turned
 * into one title per named unit and a ContentDetailsFragment page, which are handed to
 * CourseContentTabAdapter.
 */
package study.pedagogy.partner.coursedetails.coursecontent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_course_content.*
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CourseDetailRes
import study.pedagogy.partner.api.model.Indexes
import study.pedagogy.partner.coursedetails.coursecontent.adapter.CourseContentTabAdapter
import study.pedagogy.partner.coursedetails.coursecontent.viewmodel.CourseContentViewModel
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.ANALYTICS_COURSE_CONTENT
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast

class CourseContentFragment : BaseFragment() {

    private val courseContentViewModel: CourseContentViewModel by viewModels()

    private var courseId = ""

    private var contentList = ArrayList<Content>()

    companion object {
        // Stores the id under the "courseId" key that handleIntentExtras reads back, so that read
        // finds a value.
        fun newInstance(courseId: String): CourseContentFragment {
            val fragment = CourseContentFragment()
            val bundle = Bundle()
            bundle.putString("courseId", courseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }

    /**
     * Order matters here: the id must be read before getCourseDetail uses it, and the tab layout
     * is bound to the pager before any adapter arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handleIntentExtras()
        init()

        getCourseDetail(courseId)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }
    private fun initViewModel() {

    }
    private fun handleIntentExtras() {

        arguments?.let {
            // Throws if arguments exist but hold no courseId string; with no arguments at all the
            // id stays empty and is requested as such.
            courseId = it.getString("courseId")!!
        }

    }

    private fun getCourseDetail(courseId: String) {
        // When offline, only a toast is shown; no request is made and nothing in this class
        // retries.
        if (!Utils.isOnLine(requireActivity())) {
            showToast(getString(R.string.error_msg_no_internet_connection))
        } else {
            // Observing with viewLifecycleOwner stops updates once the fragment's view is
            // destroyed.
            courseContentViewModel.getCourseDetail(courseId)
                .observe(viewLifecycleOwner, Observer {
                    it?.let { apiResponse ->
                        when (apiResponse) {
                            is ApiResponse.Loading -> {
                                showProgress()
                            }

                            is ApiResponse.Success -> {
                                hideProgress()
                                apiResponse.data.let {
                                    val courseDetailRes = it as CourseDetailRes
                                    // Tabs and the analytics event appear only when isSuccess
                                    // accepts the body; otherwise the progress is hidden and
                                    // nothing more is shown.
                                    if (isSuccess(courseDetailRes)) {
                                        setupTabLayout(courseDetailRes)
                                        AnalyticsUtil.logEvent(ANALYTICS_COURSE_CONTENT)
                                    }
                                }
                            }

                            is ApiResponse.Error -> {
                                hideProgress()
                                showToast(
                                    ErrorHandler.getErrorMessage(
                                        requireActivity(),
                                        apiResponse.exception
                                    )
                                )
                            }
                        }
                    }

                })
        }
    }

    private fun setupTabLayout(courseDetailRes: CourseDetailRes) {
        // Only the first subject is used; a missing detail, no subjects or an empty index list
        // leave the pager without an adapter.
        if (courseDetailRes.courseDetail?.subjects?.size.nullSafe() > 0) {
            if (courseDetailRes.courseDetail?.subjects?.get(0)?.indexes.nullSafe().size > 0) {
                // One entry per unit; units without a name count as no unit
                val values =
                    courseDetailRes.courseDetail?.subjects?.get(0)?.indexes.nullSafe()

                    .distinctBy { it.unit?.takeIf { unit -> unit.name.isNullOrEmpty().not() } }

                // For indexes with units A, A, B and one with no unit, distinctBy keeps the keys
                // A, B and null, so the titles become A and B. The null-key entry adds a title
                // only if it carries a unit whose name is empty.
                val tabTitleList: ArrayList<String> = arrayListOf()
                values.forEach {
                    if (it.unit != null) {
                        tabTitleList.add(it.unit?.name.nullSafe())
                    }
                }

                val fragmentList: ArrayList<Fragment> = arrayListOf()

                // Uses the same key as distinctBy: the null group collects the indexes without a
                // named unit and becomes the page's indexList, while unitList gets the full index
                // list.
                val groupedIndexes = courseDetailRes.courseDetail?.subjects?.get(0)?.indexes.nullSafe()
                    .groupBy { it.unit?.takeIf { unit -> unit.name.isNullOrEmpty().not() } }

                // A single page is built for the whole subject, whatever number of titles was
                // collected.
                fragmentList.add(
                    ContentDetailsFragment.newInstance(
                        courseId = courseId,
                        contentList = contentList.nullSafe(),
                        unitList = (courseDetailRes.courseDetail?.subjects?.get(0)?.indexes) as ArrayList<Indexes>,
                        indexList = ArrayList(groupedIndexes[null].orEmpty()),
                        subjectId = courseDetailRes.courseDetail?.subjects?.get(0)?.id.nullSafe()
                    )
                )



                // Uses childFragmentManager so the pages are owned by this fragment rather than
                // the activity.
                val tabAdapter = CourseContentTabAdapter(
                    childFragmentManager, fragmentList,
                    tabTitleList.toTypedArray()
                )
                vpContentDetails.adapter = tabAdapter
            }
        }
    }

    private fun setValues() {
        setupViewPager()

    }

    private fun init() {
        // Runs before any adapter exists; the tab layout follows the pager and fills its tabs from
        // the adapter's titles once setupTabLayout attaches one.
        tabCourseLayout.setupWithViewPager(vpContentDetails)
    }

    private fun setupViewPager() {

    }

}
