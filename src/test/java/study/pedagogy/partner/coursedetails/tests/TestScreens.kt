/*
 * Robolectric helpers that launch the course details, analysis and review screens, wait for their
 * asynchronous data, and read values back from views, charts and web views. A subclass test first
 * calls an open method, which signs in and returns an activity that has been through setup, and
 * then hands that activity or pager to the readers such as page, barsOf, openSection and
 * questionView. Several readers run the main looper's queued work before they inspect a view, so
 * that anything the screen posted has been applied. Only the course screen needs the stored role,
 * so only openTestsTab uses the role-saving sign-in.
 */
package study.pedagogy.partner.coursedetails.tests

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.PieEntry
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.coursedetails.CourseDetailsActivity
import study.pedagogy.partner.coursedetails.tests.adapter.UpcomingCompAdapter
import study.pedagogy.partner.coursedetails.tests.fragment.BarChartFragment
import study.pedagogy.partner.util.SharedPreferenceUtil

/** The test area's screens opened and read the way the tests need (a base class, not a test). */
abstract class TestScreens : AppTest() {
    fun signInWithRole() {
        signIn()
        // The role comes from the API and is stored in shared preferences before any screen is
        // built, so a screen that reads the role at creation finds it.
        runBlocking { SharedPreferenceUtil.saveMyRoleData(ApiClient.apiInterface.getMyRoleData().myRole) }
    }

    fun waitForToast(text: String) = try {
        // If the wait throws IllegalStateException, it is rethrown as an AssertionError that gives
        // both the expected toast and the last toast shown.
        waitUntil { ShadowToast.getTextOfLatestToast() == text }
    } catch (e: IllegalStateException) {
        throw AssertionError("expected toast '$text', last was '${ShadowToast.getTextOfLatestToast()}'")
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so work posted with
     * a delay stays pending.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The view must contain a TextView with this id, otherwise reading its text throws.
     */
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun openTestsTab(courseId: String): ViewPager {
        signInWithRole()
        val activity = Robolectric.buildActivity(CourseDetailsActivity::class.java, Intent(context, CourseDetailsActivity::class.java)
            .putExtra("courseId", courseId).putExtra("courseName", "Course")).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.vpTestDetails)
        // The pager has no adapter until the screen has loaded the course's test data, so a pager
        // returned from here already has its tabs.
        waitUntil { pager.adapter != null }
        return pager
    }

    fun page(pager: ViewPager, index: Int): RecyclerView {
        pager.currentItem = index
        val fragment = (pager.adapter as UpcomingCompAdapter).list[index]
        // The wait ends only once the page's list has at least one laid-out row, so a page whose
        // list stays empty never passes it.
        waitUntil { fragment.view?.findViewById<RecyclerView>(R.id.rvTest)?.childCount.let { it != null && it > 0 } }
        return fragment.requireView().findViewById(R.id.rvTest)
    }

    /**
     * Reads only rows that are currently laid out as children, and skips any row that has no title
     * view.
     */
    fun titles(list: RecyclerView) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_test_title)?.text?.toString() }

    fun openAnalysis(attemptId: String, testType: Int = 0): AnalysisActivity {
        signIn()
        val activity = Robolectric.buildActivity(AnalysisActivity::class.java, Intent(context, AnalysisActivity::class.java)
            .putExtra("testId", attemptId).putExtra("date", "date").putExtra("title", "Student").putExtra("testType", testType)).setup().get()
        // The pie chart gets its data only after the analysis loads, and the idle afterwards runs
        // whatever that load posted.
        waitUntil { activity.findViewById<PieChart>(R.id.pieChart).data != null }
        idle()
        return activity
    }

    /**
     * Returns the slice values in entry order, and fails if the chart has no data.
     */
    fun pieValues(pie: PieChart) = pie.data!!.dataSet.let { set -> (0 until set.entryCount).map { (set.getEntryForIndex(it) as PieEntry).value } }

    fun barsOf(activity: AnalysisActivity, page: Int): BarDataSet {
        activity.findViewById<ViewPager>(R.id.vpBarChart).currentItem = page
        idle()
        // More than one BarChartFragment can be attached at the same time, so the one chosen is
        // the resumed fragment whose "position" argument matches the page that was just selected.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BarChartFragment>()
            .first { it.requireArguments().getInt("position") == page && it.isResumed }
        return fragment.requireView().findViewById<BarChart>(R.id.barChart).data!!.getDataSetByIndex(0) as BarDataSet
    }

    fun openReview(attemptId: String, custom: Boolean): ReviewTestActivity {
        signIn()
        val activity = Robolectric.buildActivity(ReviewTestActivity::class.java, Intent(context, ReviewTestActivity::class.java)
            .putExtra("testId", attemptId).putExtra("isCustomTest", custom)).setup().get()
        waitUntil { activity.findViewById<ViewPager2>(R.id.viewPagerQues).adapter != null }
        idle()
        return activity
    }

    /** Opens the review's section [index] from its end drawer. */
    fun openSection(activity: ReviewTestActivity, index: Int) {
        // Opening the drawer without animation makes the section list usable straight away.
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.END, false)
        activity.findViewById<RecyclerView>(R.id.rvSection).getChildAt(index).performClick()
        // Moves the main looper's clock forward 400 ms, so that work the click posted with a delay
        // runs before the caller reads anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    fun questionView(activity: ReviewTestActivity, position: Int): View {
        // The lookup depends on the question fragment being tagged "f" followed by its position,
        // and the wait lasts until that fragment has created its view.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("f$position")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    /**
     * Returns the data passed to the latest loadDataWithBaseURL call on the view, as Robolectric
     * recorded it.
     */
    fun loaded(view: WebView) = shadowOf(view).lastLoadDataWithBaseURL.data

    /**
     * Drawables inflated from the same resource share a constant state, so comparing constant
     * states matches a shown drawable to a resource id.
     */
    fun drawable(id: Int) = ContextCompat.getDrawable(context, id)!!.constantState
}
