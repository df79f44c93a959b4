/*
 * Runs a three-step flow for creating or editing a test for a course, using a ViewPager2 whose
 * pages are shown as tabs. It reads the course id, test id and edit flag from the launching intent
 * and asks CreateTestViewModel for the course detail, plus the existing test when editing. Only
 * after a successful response does it fill the toolbar and build the pager and tabs. The three
 * bottom buttons are shared by all pages: their labels change on page selection, and clicks are
 * forwarded to the fragment on the current page. Public methods let other code switch pages or
 * relabel the primary button, and back navigation goes through a confirmation dialog.
 */
package study.pedagogy.partner.createtest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.android.synthetic.main.activity_create_test.*

import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.Course
import study.pedagogy.partner.api.model.CourseDetail
import study.pedagogy.partner.api.model.CourseDetailRes
import study.pedagogy.partner.api.model.CreateTestRes
import study.pedagogy.partner.createtest.adapter.CreateTestStepsFragmentStateAdapter
import study.pedagogy.partner.createtest.viewmodel.CreateTestViewModel
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.findFragmentAtPosition
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setStyleInTab
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible
import study.pedagogy.partner.widget.ContentLoadingView

class CreateTestActivity : BaseActivity() {

    /**
     * Read once from the launching intent on first access; the extra keys must match the ones
     * written in start.
     */
    private val courseId: String by lazy {
        intent?.getStringExtra("courseId").nullSafe()
    }

    private val testId: String by lazy {
        intent?.getStringExtra("testId").nullSafe()
    }

    /**
     * Decides which response shape getCourseNTestDetail expects, and is also passed to the pager
     * adapter.
     */
    private val isEdit: Boolean by lazy {
        intent?.getBooleanExtra("isEdit", false).nullSafe()
    }

    /**
     * Starts at -1 so the first onPageSelected call, for position 0, always sets up the buttons.
     */
    private var previousSelectedPos = -1

    val createTestViewModel: CreateTestViewModel by viewModels()

    companion object{
         // testId and isEdit default to an empty id and false, which is the create case; editing
         // callers pass both.
         fun start(
            context: Context,
            courseId: String,
            testId: String = "",
            isEdit: Boolean = false
        ) {
            Intent(context, CreateTestActivity::class.java).apply {
                putExtra("courseId", courseId)
                putExtra("testId", testId)
                putExtra("isEdit", isEdit)
                context.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_test)
        init()
    }

    private fun init() {
        findViewById<ContentLoadingView>(R.id.contentLoadingView).setContentView(linMain)

        // The activity listens for all three bottom buttons, and onClick forwards them to the
        // current page.
        btnPrimary.setOnClickListener(this)
        btnSecondary1.setOnClickListener(this)
        btnSecondary2.setOnClickListener(this)

        // The data loads once here; until it succeeds the toolbar subtitle, tabs and pager are not
        // set up.
        getCourseNTestDetail(courseId)
    }

    /**
     * With showRightIcon true the left icon is hidden and the right one shown; both icons lead to
     * the same back confirmation.
     */
    private fun setupToolbar(subTopHeader: String = "", showRightIcon: Boolean = false){
        txtMainHeader.text = getString(R.string.txt_create_test)
        if (subTopHeader.isNotEmpty()) {
            txtSubTopHeader.text = subTopHeader
            visible(txtSubTopHeader)
        }
        if (showRightIcon) {
            gone(imgLeft)
            visible(imgRight)
        } else {
            visible(imgLeft)
            gone(imgRight)
        }

        imgRight.setOnClickListener(this)
        imgLeft.setOnClickListener(this)
    }

    /**
     * indexId is the id of the first index of the first subject, chosen in setCreateTestView.
     */
    private fun setupTabLayout(course: Course?, indexId: String) {
        visible(tabLayout)
        visible(tabDivider)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setStyleInTab(tab, R.style.MyCustomTabText_Selected)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                setStyleInTab(tab, R.style.MyCustomTabText)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // The page count is the length of this string array; the button setup and gotoNext assume
        // exactly three pages, indices 0 to 2.
        val titleArr = resources.getStringArray(R.array.createTestStep)
        viewPager.adapter = CreateTestStepsFragmentStateAdapter(this, course, indexId, titleArr.size, isEdit)
        // Swiping is turned off, and the mediator below disables each tab view, so pages change
        // only through setCurrentTab, gotoNext and gotoBack.
        viewPager.isUserInputEnabled = false
        TabLayoutMediator(tabLayout, viewPager){
            tab, pos ->
            tab.text = titleArr[pos]
            tab.view.isEnabled = false
        }.attach()

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Skips the work when the same position is reported again.
                if(previousSelectedPos == position){
                    return
                }
                previousSelectedPos = position
                // For example, page 1 shows Back and Next, and page 2 also shows Save as draft and
                // relabels the primary button Review; any other position leaves the buttons as
                // they are.
                when(position){
                    0 -> {
                        gone(btnSecondary1)
                        gone(btnSecondary2)
                        visible(btnPrimary)
                        btnPrimary.text = getString(R.string.btnNext)
                    }
                    1 -> {
                        gone(btnSecondary2)
                        visible(btnSecondary1)
                        btnSecondary1.text = getString(R.string.btnBack)
                        visible(btnPrimary)
                        btnPrimary.text = getString(R.string.btnNext)
                    }
                    2 -> {
                        visible(btnSecondary2)
                        btnSecondary2.text = getString(R.string.btn_save_as_draft)
                        visible(btnSecondary1)
                        btnSecondary1.text = getString(R.string.btnBack)
                        visible(btnPrimary)
                        btnPrimary.text = getString(R.string.btn_review)
                    }
                }
            }
        })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id) {
            R.id.btnPrimary, R.id.btnSecondary1, R.id.btnSecondary2 -> {
                // The click goes to the fragment on the current page; if that fragment is not a
                // BaseFragment, the click is dropped.
                val fragment = viewPager.findFragmentAtPosition(
                    supportFragmentManager, viewPager.currentItem)
                if (fragment is BaseFragment) {
                    fragment.onClick(view)
                }
            }
            R.id.imgRight, R.id.imgLeft -> {
                onBackPressed()
            }
        }
    }

    private fun getCourseNTestDetail(courseId: String) {
        // When offline, a toast is shown and no request or observer is started, so the screen
        // stays without tabs.
        if (!Utils.isOnLine(this)) {
            showToast(this, getString(R.string.error_msg_no_internet_connection))
            return
        }
        createTestViewModel.getCourseNTestDetail(courseId, testId, isEdit).observe(this) {
            when(it) {
                is ApiResponse.Loading -> {
                    contentLoadingView.showProgress(true)
                }
                is ApiResponse.Error -> {
                    contentLoadingView.hideProgress()
                    showToast(this, ErrorHandler.getErrorMessage(this, it.exception))
                }
                is ApiResponse.Success -> {
                    contentLoadingView.hideProgress()
                    // In edit mode the data is a Pair of course detail and test responses; nothing
                    // is built unless both pass isSuccess.
                    if (isEdit) {
                        val pair = it.data as Pair<*, *>
                        val courseRes = pair.first as CourseDetailRes
                        val createTestRes = pair.second as CreateTestRes
                        if(isSuccess(courseRes) && isSuccess(createTestRes)){
                            // The loaded test model is put into the shared view model before
                            // setCreateTestView creates the pages.
                            createTestViewModel.createTestModel = createTestRes.createTestModel
                            setCreateTestView(courseRes.courseDetail)
                        }
                    } else {
                        val res = it.data as CourseDetailRes
                        if(isSuccess(res)){
                            setCreateTestView(res.courseDetail)
                        }
                    }
                }
            }
        }
    }

    private fun setCreateTestView(courseDetail: CourseDetail?) {
        // A null detail leaves the screen without toolbar subtitle or tabs.
        if(courseDetail != null){
            setupToolbar(courseDetail.course?.courseName.nullSafe(), true)
            setupTabLayout(courseDetail.course,
                courseDetail.subjects?.getOrNull(0)?.indexes?.getOrNull(0)?.indexId.nullSafe())
        }
    }

    fun setCurrentTab(position: Int) {
        viewPager.currentItem = position
    }

    fun gotoNext() {
        // Clamps at the last page, so from 1 it moves to 2 and from 2 it does nothing.
        if(viewPager.currentItem == 2) {
            return
        }
        viewPager.currentItem = viewPager.currentItem + 1
    }

    fun gotoBack() {
        // Clamps at the first page, so from 0 nothing happens.
        if(viewPager.currentItem == 0) {
            return
        }
        viewPager.currentItem = viewPager.currentItem - 1
    }

    fun setPrimaryButtonText(btnText: String) {
        // An empty label is ignored and the current text is kept.
        if(btnText.isEmpty()){
            return
        }
        btnPrimary.text = btnText
    }

    override fun onBackPressed() {
        // Both the system back action and the header icons end here; the activity finishes only
        // through the supplied dialog listener.
        CommonDialogs.showTwoButtonAlertDialog(this,
            getString(R.string.msg_warning_on_back_from_create_test_flow),
            getString(R.string.btnYes),
            getString(R.string.btnNo),
            { _, _ ->
                finish()
            }
        )
    }
}
