package study.pedagogy.partner.coursedetails.students

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.google.android.material.tabs.TabLayout
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.coursedetails.CourseDetailsActivity
import study.pedagogy.partner.util.SharedPreferenceUtil

const val COURSE_ID = "crs-physics-11"
const val COURSE_NAME = "Physics - Class 11"

/** Signs the teacher in, stores the role as the splash does, opens the course page and taps the tab titled [tab]. */
fun AppTest.openCourse(tab: Int, beforeOpen: () -> Unit = {}): ActivityController<CourseDetailsActivity> {
    signIn()
    runBlocking { SharedPreferenceUtil.saveMyRoleData(ApiClient.apiInterface.getMyRoleData().myRole) }
    beforeOpen()
    val course = Robolectric.buildActivity(
        CourseDetailsActivity::class.java, CourseDetailsActivity.getIntent(context, COURSE_ID, COURSE_NAME)
    ).setup()
    val tabs = course.get().findViewById<TabLayout>(R.id.tabCourseDetails)
    (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == context.getString(tab) }.select()
    shadowOf(Looper.getMainLooper()).idle()
    return course
}

inline fun <reified T : Fragment> FragmentActivity.page(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().single()

/** Lays the list out tall enough for every row and returns the rows. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Lets the app's calls land for [ms] milliseconds. */
fun settle(ms: Long = 1000) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

/** The text of view [id] in each row that has one. */
fun RecyclerView.texts(id: Int): List<String> = rows().mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

fun RecyclerView.row(id: Int, text: String): View = rows().first { it.findViewById<TextView>(id)?.text?.toString() == text }
