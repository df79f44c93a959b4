/*
 * Shows the partner's course list on the home screen, under a header with the user's name, the
 * brand logo, search, pull-to-refresh and buttons for creating tests and live classes. When the
 * view is created, a course list cached as JSON in shared preferences is parsed off the main
 * thread and shown first. The view model's course LiveData is then observed, and a successful
 * response replaces the shown list and rewrites the cache. listCourse is the list shared with the
 * lazily built CourseAdapter: setValues refills it, and search text drives the adapter's filter.
 * Brand info is observed separately, only when online; the result is passed to the adapter and
 * saved to preferences.
 */
package study.pedagogy.partner.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.BrandInfoRes
import study.pedagogy.partner.coursedetails.CourseDetailsActivity
import study.pedagogy.partner.createtest.SelectCourseActivity
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.dashboard.adapter.CourseAdapter
import study.pedagogy.partner.home.viewmodel.HomeViewModel
import study.pedagogy.partner.liveclassroom.LiveClassTopicListActivity
import study.pedagogy.partner.login.viewmodel.CourseListRes
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.ANALYTICS_COURSE_CLICKED
import study.pedagogy.partner.util.ANALYTICS_COURSE_ID
import study.pedagogy.partner.util.ANALYTICS_COURSE_NAME
import study.pedagogy.partner.util.ANALYTICS_MY_COURSE_REQUEST
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.getClassName
import study.pedagogy.partner.util.hideKeyboard
import study.pedagogy.partner.util.launchActivity
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.set
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.widget.ContentLoadingView

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : BaseFragment(), ContentLoadingView.RetryCallback, AppBarLayout.OnOffsetChangedListener {

    companion object {
        fun newInstance() = HomeFragment()
    }
    /**
     * Assigned only in the success branch of the course list observer, which reads it right after
     * assigning it.
     */
    lateinit var courseModel: CourseListRes
    private val homeViewModel: HomeViewModel by viewModels()
    /**
     * Rows handed to the adapter, both at construction and through setList; setValues and
     * getCourses clear it before refilling it.
     */
    private val listCourse = ArrayList<Course>()
    var searchString = ""
    /**
     * Lazy because getAdapter needs requireContext(), so the adapter is first built once the view
     * exists.
     */
    private val courseListAdapter by lazy { getAdapter() }
    /**
     * While the search field is expanded, back clears the query and collapses it. Otherwise the
     * callback disables itself before re-dispatching, so the activity's normal back handling runs
     * instead of calling this callback again.
     */
    private val backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (searchView.isIconified) {
                isEnabled = false
                requireActivity().onBackPressed()
            } else {
                searchView.setQuery("", false)
                searchView.isIconified = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setSearchViewEvent()
        setHeaderView()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so offset callbacks only arrive while the fragment
        // is resumed.
        appBarLayout.addOnOffsetChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        appBarLayout.removeOnOffsetChangedListener(this)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Pull-to-refresh works only when the app bar is fully expanded (offset 0) and nothing is
        // loading. For example, an offset of -40 disables it, so a downward drag scrolls the bar
        // instead of refreshing.
        swipeToRefreshView.isEnabled = if (verticalOffset == 0) !contentLoadingView.isLoading() else false
    }

    private fun init() {
        contentLoadingView.apply {
            // Must come before getNBindCourses, which calls showProgress on this view.
            setContentView(homeMainLayout)
        }
        setSwipeToRefreshView()
        getNBindCourses()
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)
    }

    private fun setHeaderView() {
        observeBrandInfoData()
        val accountInformation = SharedPreferenceUtil.getLoginData().accountInformation
        txtProfileName.text = "${accountInformation?.firstname.nullSafe()} ${accountInformation?.lastname.nullSafe()}"
        // Button visibility follows flags held on DashboardActivity.
        btnCreateTest.setVisibility(DashboardActivity.showCreateTestButton)
        btLiveClassRoom.setVisibility(DashboardActivity.isAllowedLiveClassFeature)
        btnCreateTest.setOnClickListener(this)
        btLiveClassRoom.setOnClickListener(this)
    }

    private fun observeBrandInfoData() {
        // Bound to the view lifecycle, so the logo reloads whenever saved brand info changes. The
        // grey placeholder shows while loading and on any load error.
        SharedPreferenceUtil.brandInfoLiveData.observe(viewLifecycleOwner, Observer {
            Glide.with(this).load(it?.imageUrl).error(R.drawable.placeholder_grey).placeholder(R.drawable.placeholder_grey).into(imgPartner)
        })
    }

    private fun setSearchViewEvent() {
        // Focus hides the header, the title and the activity's nav image to give the search room.
        // The close listener below restores them.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                lytHeader.visibility = View.GONE
                txtItemTitle.visibility = View.GONE
                (activity as DashboardActivity).showImgNav(false)
                searchView.queryHint = getString(R.string.str_hint_course)
                searchView.setBackgroundResource(R.drawable.rounded_layout)
            }
        }

        searchView.setOnCloseListener {
            lytHeader.visibility = View.VISIBLE
            txtItemTitle.visibility = View.VISIBLE
            (activity as DashboardActivity).showImgNav(true)
            searchView.setBackgroundResource(R.drawable.trans_view)
            courseListAdapter.setHeader(true)
            hideKeyboard()
            // Returning false lets SearchView carry out its default collapse.
            false
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke re-filters the adapter's rows; returning false keeps
                // SearchView's own handling.
                courseListAdapter.filter.filter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    /**
     * Handles the two header buttons wired in setHeaderView. getAdapter routes the same ids for
     * clicks coming from the adapter.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.btnCreateTest -> {
                launchActivity<SelectCourseActivity>()
            }

            R.id.btLiveClassRoom -> {
                launchActivity<LiveClassTopicListActivity>()
            }
        }
    }

    /**
     * Performs the same split as setValues, but takes its rows from courseModel and does not touch
     * the adapter.
     */
    private fun setCourseList() {
        listCourse.clear()
        val liCourse = courseModel.courseList.nullSafe().filter { it.type != 2 }
        val liProgram = courseModel.courseList.nullSafe().filter { it.type == 2 }
        if (liCourse.isNotEmpty()) {
            liCourse[0].header = true
        }
        if (liProgram.isNotEmpty()) {
            liProgram[0].header = true
        }
        listCourse.addAll(liCourse)
    }

    fun setValues(listPartnerCourses: List<Course>) {
        listCourse.clear()
        // Type 2 rows are kept apart, and the first row of each group is flagged as a header. For
        // types [1,2,3,2], rows 1 and 3 go into liCourse with 1 flagged, and only liCourse is
        // added to listCourse.
        val liCourse = listPartnerCourses.filter { it.type != 2 }
        val liProgram = listPartnerCourses.filter { it.type == 2 }
        if (liCourse.isNotEmpty()) {
            liCourse[0].header = true
        }
        if (liProgram.isNotEmpty()) {
            liProgram[0].header = true
        }
        listCourse.addAll(liCourse)
        // The adapter shows its own copy of the rows, so every call hands it the new list.
        if (rvCourseList.adapter == null) {
            courseListAdapter.setList(listCourse)
            rvCourseList.adapter = courseListAdapter
        } else {
            courseListAdapter.setList(listCourse)
        }
        // An open search is collapsed and cleared so a leftover filter does not hide the refreshed
        // rows.
        if (!searchView.isIconified) {
            searchView.setQuery("", false)
            searchView.isIconified = true
        }
        AnalyticsUtil.logEvent(ANALYTICS_MY_COURSE_REQUEST)
    }

    private fun getNBindCourses() {
        // An empty string means no cached list exists yet.
        val partnerCoursesStr = SharedPreferenceUtil.myPref.getString("homePartnerCourses", "").nullSafe()
        // With a cache, progress is shown here and getCourses gets false, so its Loading state
        // does not cover the cached rows. Without a cache, getCourses shows progress itself.
        var isProgress = true
        if (partnerCoursesStr.isNotEmpty()) {
            contentLoadingView.showProgress(true)
            isProgress = false
            // Gson parsing runs on IO, then switches to the main thread to touch views. The view
            // lifecycle scope cancels the work if the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val typeOfT = object : TypeToken<ArrayList<Course>>() {}.type
                val listPartnerCourses = Gson().fromJson<ArrayList<Course>>(partnerCoursesStr, typeOfT)
                withContext(Dispatchers.Main.immediate) {
                    setValues(listPartnerCourses)
                    contentLoadingView.hideProgress()
                }
            }
        }
        // The network request always runs, whether or not a cache was shown.
        getCourses(isProgress)
    }

    private fun setSwipeToRefreshView() {
        swipeToRefreshView.setOnRefreshListener {
            // Refresh asks DashboardActivity to reload role data, and is skipped if the activity
            // is finishing.
            if (activity is DashboardActivity && !activity?.isFinishing.nullSafe()) (activity as DashboardActivity).getMyRoleData(true)
        }
    }

    fun getCourses(showLoadingDialog: Boolean = true) {
        // When the role does not allow the course list, the list is emptied, the refresh spinner
        // stops, and brand info is not requested.
        if (!MyRoleUtils.isAllowPartnerCourseList()) {
            listCourse.clear()
            courseListAdapter.setList(listCourse)
            rvCourseList.adapter = courseListAdapter
            swipeToRefreshView.isRefreshing = false
            return
        }
        homeViewModel.courseList.observe(viewLifecycleOwner) {
            when (it) {
                is ApiResponse.Success -> {
                    swipeToRefreshView.isRefreshing = false
                    courseModel = it.data as CourseListRes
                    if (courseModel.isSuccess()) {
                        // The cache is written on IO before the UI updates on main, so the next
                        // view creation starts from this list.
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            SharedPreferenceUtil.myPref.set("homePartnerCourses", Gson().toJson(courseModel.courseList.nullSafe()))
                            withContext(Dispatchers.Main.immediate) {
                                contentLoadingView.hideProgress()
                                setValues(courseModel.courseList.nullSafe())
                            }
                        }
                    } else {
                        contentLoadingView.hideProgress()
                    }
                }
                is ApiResponse.Loading -> {
                    // When false, cached rows stay visible during the request.
                    if (showLoadingDialog) contentLoadingView.showProgress(true)
                }
                is ApiResponse.Error -> {
                    contentLoadingView.hideProgress()
                    // Errors stop the spinners, are logged and are shown as a toast.
                    val errorMessage = ErrorHandler.getErrorMessage(requireActivity(), it.exception)
                    Logger.v(getClassName(), "Fail API call: $errorMessage")
                    showToast(errorMessage)
                    swipeToRefreshView.isRefreshing = false
                }
                else -> {
                }
            }
        }
        // Brand info is requested only after the course observer is attached.
        getBrandInfo()
    }

    private fun getBrandInfo() {
        // When offline, nothing is observed, so the logo keeps whatever brandInfoLiveData already
        // holds.
        if (!Utils.isOnLine(requireContext())) {
            return
        }
        homeViewModel.brandInfo.observe(viewLifecycleOwner) {
            when (it) {
                is ApiResponse.Success -> {
                    val brandInfoRes = it.data as BrandInfoRes
                    if (brandInfoRes.isSuccess(false)) {
                        // The second argument tells the adapter whether it is already attached to
                        // the RecyclerView.
                        courseListAdapter.setBrandInfo(brandInfoRes, rvCourseList.adapter != null)
                        SharedPreferenceUtil.saveBrandInfo(brandInfoRes)
                    }
                    SharedPreferenceUtil.saveBrandInfo(brandInfoRes)
                }

                is ApiResponse.Error -> {
                    val errorMessage = ErrorHandler.getErrorMessage(requireActivity(), it.exception)
                    Logger.v(getClassName(), "Fail API call: $errorMessage")
                }
                else -> {

                }
            }
        }
    }

    private fun getAdapter(): CourseAdapter {
        // The adapter receives the shared list, a row click handler and a view click lambda for
        // header buttons drawn inside the list.
        return CourseAdapter(requireContext(), listCourse, { course -> handleCourseItemClick(course) }) {
            when (it.id) {
                R.id.btnCreateTest -> {
                    launchActivity<SelectCourseActivity>()
                }
                R.id.btLiveClassRoom -> {
                    launchActivity<LiveClassTopicListActivity>()
                }
            }
        }
    }

    private fun handleCourseItemClick(course: Course) {
        CourseDetailsActivity.startActivity(context, course.id, course.name)
        // Logs an Amplitude event whose key array and value array line up: the name goes with the
        // name key, the id with the id key.
        AnalyticsUtil.logAmplitudeEvent(ANALYTICS_COURSE_CLICKED, arrayOf(ANALYTICS_COURSE_NAME, ANALYTICS_COURSE_ID), arrayOf(course.name, course.id))
    }

    override fun onRetry() {
    }
}
