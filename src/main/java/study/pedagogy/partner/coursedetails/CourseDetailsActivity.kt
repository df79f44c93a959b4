/*
 * Shows one course as swipeable tabs under a toolbar titled with the course name. Callers launch
 * it through the companion's startActivity or getIntent, which put courseId and courseName into
 * the Intent. onCreate reads them back before anything else, since the toolbar and every tab
 * fragment are built from them. The tab set is chosen per course by MyRoleUtils.isAllowedFeature,
 * and the fragments and titles go to a CourseDetailsAdapter built from two index-aligned lists.
 * Clicks on the toolbar's left icon go back; other clicks go to BaseActivity.onClick.
 */
package study.pedagogy.partner.coursedetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.coursedetails.coursecontent.fragment.CourseContentFragment
import study.pedagogy.partner.coursedetails.students.StudentGroupListFragment
import study.pedagogy.partner.coursedetails.students.StudentListFragment
import study.pedagogy.partner.coursedetails.tests.adapter.CourseDetailsAdapter
import study.pedagogy.partner.coursedetails.tests.fragment.TestFragment
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.visible

/**
 * Course Details class for displaying Tests, Students and Course Content
 * */
class CourseDetailsActivity : BaseActivity() {

    /**
     * Both stay empty when the activity starts without extras; only handleIntentExtras sets them.
     */
    private var courseId: String = ""
    private var courseName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_details)
        // Must run first: init titles the toolbar from courseName and setValues builds each tab
        // from courseId.
        handleIntentExtras()
        init()
        setListeners()
        setValues()
    }

    /**
     * Handle Intent Extras
     * Receive the Intent extras and re-initialize the data
     * */
    private fun handleIntentExtras() {
        if (intent.extras != null) {
            // A missing or null extra comes back as null, and toString stores it as the text
            // "null" rather than leaving the field empty.
            courseId = intent.getStringExtra("courseId").toString()
            courseName = intent.getStringExtra("courseName").toString()
        }
    }

    private fun init() {
        setupToolbar(courseName)
        val tabLayout = findViewById<TabLayout>(R.id.tabCourseDetails)
        val viewpager = findViewById<ViewPager>(R.id.vpCourseDetails)
        // The tabs are linked here before the pager has an adapter; the TabLayout fills its tabs
        // from the adapter's page titles once setupViewPager sets one.
        tabLayout.setupWithViewPager(viewpager)
        initViewModel()
    }

    /**
     * Setup the Tool Bar Details
     *
     * @param titleMain     toolbar Title
     * @param subTopHeader  add sub header text
     * @param showRightIcon for showing the right icon instead of the left one
     */
    private fun setupToolbar(
        titleMain: String,
        subTopHeader: String = "",
        showRightIcon: Boolean = false
    ) {
        this.findViewById<AppCompatTextView>(R.id.txtMainHeader).text = titleMain
        // The only caller passes no sub header and no right icon, so this block is skipped and the
        // else branch shows imgLeft and hides imgRight.
        if (subTopHeader
                .isNotEmpty()
        ) {
            this.findViewById<AppCompatTextView>(R.id.txtSubTopHeader).text = subTopHeader
            this.findViewById<AppCompatTextView>(R.id.txtSubTopHeader).visible()
        }
        if (showRightIcon) {
            this.findViewById<AppCompatImageView>(R.id.imgLeft).gone()
            this.findViewById<AppCompatImageView>(R.id.imgRight).visible()
        } else {
            this.findViewById<AppCompatImageView>(R.id.imgLeft).visible()
            this.findViewById<AppCompatImageView>(R.id.imgRight).gone()
        }
        // Both icons report to this activity's onClick, which handles only imgLeft itself.
        this.findViewById<AppCompatImageView>(R.id.imgRight).setOnClickListener(this)
        this.findViewById<AppCompatImageView>(R.id.imgLeft).setOnClickListener(this)
    }

    private fun initViewModel() {

    }

    private fun setListeners() {
    }

    private fun setValues() {
        setupViewPager()
    }


    private fun setupViewPager() {
        // There are at most four tabs, so a limit of 3 keeps every other page in range of
        // whichever page is shown, and no tab fragment is torn down while swiping.
        findViewById<ViewPager>(R.id.vpCourseDetails).offscreenPageLimit = 3


        val viewFragment = ArrayList<Fragment>()
        val viewPageTabTitle = ArrayList<String>()


        // Fragments and titles are added in step, so index i of one list matches index i of the
        // other. The order is Tests, Course Content, Students, Student Groups, and only Course
        // Content is always present. Example: if only "studentGroup" is allowed there are two
        // tabs, Course Content at 0 and Student Groups at 1.
        if (MyRoleUtils.isAllowedFeature("courseTestActivity", courseId)) {
            viewFragment.add(TestFragment.newInstance(courseId))
            viewPageTabTitle.add(getString(R.string.str_tests))
        }

        viewFragment.add(
            CourseContentFragment.newInstance(
                courseId
            )
        )
        viewPageTabTitle.add(getString(R.string.str_course_content))

        if (MyRoleUtils.isAllowedFeature("courseStudentActivity", courseId)) {
            viewFragment.add(
                StudentListFragment.newInstance(
                    courseId, courseName
                )
            )
            viewPageTabTitle.add(getString(R.string.str_students))
        }
        if (MyRoleUtils.isAllowedFeature("studentGroup", courseId)) {
            viewFragment.add(
                StudentGroupListFragment.newInstance(
                    courseId, courseName
                )
            )
            viewPageTabTitle.add(getString(R.string.str_student_groups))
        }

        // The adapter is set last, so the tab count and titles come from the fully built lists.
        findViewById<ViewPager>(R.id.vpCourseDetails).adapter =
            CourseDetailsAdapter(
                supportFragmentManager,
                viewFragment,
                viewPageTabTitle
            )
    }


    /**
     * On Click Listener for View Click Listener
     * @param v View
     * */
    override fun onClick(v: View?) {
        super.onClick(v)
        // v is null-checked, so a null view matches no branch and only the super call runs.
        when (v?.id) {
            R.id.imgLeft -> {
                onBackPressed()
            }
        }
    }

    /**
     * Initiate the Companion Object of the CourseDetailsActivity
     * */
    companion object {
        /**
         * @param context Context of the activity
         */
        fun startActivity(
            context: Context?,
            courseId: String?,
            courseName: String?
        ) {
            // With a null context nothing is started.
            context?.startActivity(getIntent(context, courseId, courseName))
        }

        /**
         * Get Intent with the Intent Extras
         * @param context Context of the activity
         */
        fun getIntent(context: Context?, courseId: String?, courseName: String?): Intent {
            val intent = Intent(context, CourseDetailsActivity::class.java)
            intent.putExtra("courseId", courseId)
            intent.putExtra("courseName", courseName)
            return intent
        }
    }
}
