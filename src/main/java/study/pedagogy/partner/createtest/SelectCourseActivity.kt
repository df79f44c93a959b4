/*
 * Shows the courses in which the current role may create tests, and opens test creation for the
 * one tapped. On creation the toolbar and search box are wired, then the view model's course list
 * is observed. A successful response is filtered by role permissions on an IO coroutine into
 * listCourse. Back on the main thread, progress is hidden and the adapter is attached or
 * refreshed. The lazily built adapter is handed that same listCourse, so appending to it and
 * notifying is how rows appear, and typed search text goes to the adapter's filter.
 */
package study.pedagogy.partner.createtest

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.Course
import study.pedagogy.partner.api.model.CourseListRes
import study.pedagogy.partner.createtest.adapter.SelectCourseListAdapter
import study.pedagogy.partner.createtest.viewmodel.SelectCourseViewModel
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

class SelectCourseActivity : BaseActivity() {

    private val selectCourseViewModel: SelectCourseViewModel by viewModels()
    private val selectCourseListAdapter by lazy { getAdapter() }
    /**
     * Filled only by prepareCourseList, which appends with addAll and never clears it.
     */
    private val listCourse = ArrayList<Course>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_course)
        init()
    }

    private fun init() {
        val title = getString(R.string.txt_sel_course)
        setupToolbar(title)
        setSearchViewEvent()
        getPartnerCourseList()
    }

    private fun setupToolbar(titleMain: String) {
        findViewById<AppCompatTextView>(R.id.txtMainHeader).text = titleMain
        findViewById<AppCompatImageView>(R.id.imgLeft).setOnClickListener(this)
    }

    private fun setSearchViewEvent() {
        // Gaining focus swaps in the rounded background and hides the label. Closing restores
        // both.
        findViewById<SearchView>(R.id.searchView).setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<SearchView>(R.id.searchView).setBackgroundResource(R.drawable.rounded_layout)
                findViewById<AppCompatTextView>(R.id.txtSelectCourse).gone()
            }
        }

        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            findViewById<AppCompatTextView>(R.id.txtSelectCourse).visible()
            findViewById<SearchView>(R.id.searchView).setBackgroundResource(R.drawable.trans_view)
            // Returning false lets SearchView still run its default close behaviour.
            false
        }


        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit is left to SearchView, since filtering already happens on every text
                // change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Logger.v("SelectCourseActivity", "onQueryTextChange: $newText")
                // This can be the first use of the lazy adapter, so it may be built before any
                // course has loaded.
                selectCourseListAdapter.filter.filter(newText)
                return false
            }

        })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // Only the toolbar's left icon is handled here, and it acts as back.
        when (view?.id) {
            R.id.imgLeft -> {
                onBackPressed()
            }
        }
    }

    //Get partner course list
    private fun getPartnerCourseList() {
        // When offline no observer is registered, so the list stays empty after the toast.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        selectCourseViewModel.getPartnerCourseList().observe(this) {
            if (it != null) {
                when (it) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        // Assumes a Success payload is a CourseListRes; any other type throws
                        // here.
                        val res = it.data as CourseListRes
                        if (isSuccess(res)) {
                            // Filtering runs off the main thread, and the view work then switches
                            // back to Main because it touches the UI.
                            lifecycleScope.launch(Dispatchers.IO) {
                                prepareCourseList(res.courseList)
                                withContext(Dispatchers.Main.immediate) {
                                    hideProgress()
                                    bindList()
                                }
                            }
                        } else {
                            // A response that fails isSuccess only hides progress, with no list
                            // and no message.
                            hideProgress()
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this, it.exception))
                    }
                }
            }
        }
    }

    private fun prepareCourseList(courseList: List<Course>?) {
        // With no role value yet, nothing is added. With allCourseAccessible, every course is
        // added only if allowedItems has "createTest". Otherwise each course is kept when its id
        // is a key of courseWiseAllowedItems whose items have "createTest". For example, {"c1":
        // ["createTest"], "c2": ["view"]} keeps only the course with id "c1".
        MyRoleUtils.myRoleLiveData.value?.let { myRole ->
            if (myRole.allCourseAccessible.nullSafe()) {
                if (myRole.allowedItems?.contains("createTest").nullSafe()) {
                    listCourse.addAll(courseList.nullSafe())
                }
            } else {
                val courseIds = arrayListOf<String>()
                myRole.courseWiseAllowedItems?.forEach {
                    if (it.value.contains("createTest")) {
                        courseIds.add(it.key)
                    }
                }
                if (!courseIds.isNullOrEmpty()) {
                    listCourse.addAll(courseList?.filter { course -> courseIds.contains(course.id) }.nullSafe())
                }

            }
        }
    }

    /**
     * Tapping a course starts CreateTestActivity with its id, then finishes this screen.
     */
    private fun getAdapter() =
        SelectCourseListAdapter(listCourse) { _, course ->
            CreateTestActivity.start(
                this, course.id.nullSafe()
            )
            finish()
        }

    private fun bindList() {
        // The first bind attaches the adapter. Later binds only notify, because the adapter
        // already holds listCourse.
        if (findViewById<RecyclerView>(R.id.rvCourseList).adapter == null) {
            findViewById<RecyclerView>(R.id.rvCourseList).adapter = selectCourseListAdapter
        } else {
            selectCourseListAdapter.notifyDataSetChanged()
        }
    }

}
