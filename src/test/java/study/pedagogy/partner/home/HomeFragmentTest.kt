/*
 * Checks the Home course list inside the dashboard: the first server load, the stored copy shown
 * before a reload, search, pull to refresh and opening a course. Rows are read from the
 * RecyclerView's attached children through rows and courses, and every check polls with waitUntil
 * because the list binds asynchronously. Server state is changed mid-test through ApiClient. While
 * the test holds the server's monitor the server cannot answer, so only the stored copy can show.
 */
package study.pedagogy.partner.home

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.coursedetails.CourseDetailsActivity
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.set

class HomeFragmentTest : AppTest() {

    @Test
    fun coursesShowStoredThenServerListAndSearchRefreshAndOpenACourse() {
        signIn()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil { courses(dashboard) == listOf("Physics - Class 11", "Chemistry - Class 12") } // the programme is left out
        waitUntil { SharedPreferenceUtil.brandInfoLiveData.value != null } // a call of its own, after the courses'
        // The expected logo URL is the test server's url() plus the file path, so it follows
        // whatever address the server has in this run.
        assertEquals(server.url() + "/files/brand-logo.png", SharedPreferenceUtil.brandInfoLiveData.value?.imageUrl)

        // Back on Home, the stored copy shows first, then the server's list.
        fun open(id: Int) {
            dashboard.findViewById<View>(id).performClick()
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        // Home is left for the profile so that the later navHome tap shows it again after the
        // stored list has been overwritten.
        open(R.id.linUserInfo)
        // The stored value is one course whose title matches none of the server's, so its presence
        // on screen can only come from storage.
        SharedPreferenceUtil.myPref["homePartnerCourses"] = """[{"id": "old", "name": "Old course", "type": 1}]"""
        synchronized(server) { // the stub server answers nothing meanwhile (its dispatch is synchronized)
            open(R.id.navHome)
            // Inside the lock only the stored copy can appear, because the server cannot answer
            // until the block ends.
            waitUntil { courses(dashboard) == listOf("Old course") }
        }
        // Once the lock is released, the server's reply replaces the stored single course with the
        // two server courses.
        waitUntil { courses(dashboard) == listOf("Physics - Class 11", "Chemistry - Class 12") }

        // setQuery with submit false still reaches the text-change listener. "CHEM" keeping only
        // "Chemistry - Class 12" shows that the match ignores case.
        dashboard.findViewById<SearchView>(R.id.searchView).setQuery("CHEM", false)
        waitUntil { courses(dashboard) == listOf("Chemistry - Class 12") }
        dashboard.findViewById<SearchView>(R.id.searchView).setQuery("", false)
        waitUntil { courses(dashboard).size == 2 }

        // The server's list changes (a test of the physics course goes), then a pull to refresh shows it.
        assertEquals(listOf("2 Tests", "1 Tests"), screenTexts(dashboard).filter { it.endsWith(" Tests") })
        // Deleting one physics test straight through the API moves the server's counts from 2 and
        // 1 to 1 and 1, while the screen still shows the old counts.
        runBlocking { ApiClient.apiInterface.deleteTest("test-phy-heat") }
        val swipe = dashboard.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshView)
        // setRefreshing alone does not call the refresh listener, so the test reads the private
        // mListener field by reflection and calls onRefresh itself. The wait then needs both the
        // spinner stopped and the new counts shown.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !swipe.isRefreshing && screenTexts(dashboard).filter { it.endsWith(" Tests") } == listOf("1 Tests", "1 Tests") }

        // Clicking the physics row must start course details with that course's id in the courseId
        // extra.
        rows(dashboard).first { it.findViewById<TextView>(R.id.txtTitle).text == "Physics - Class 11" }.performClick()
        val opened = shadowOf(dashboard).nextStartedActivity
        assertEquals(CourseDetailsActivity::class.java.name, opened.component?.className)
        assertEquals("crs-physics-11", opened.getStringExtra("courseId"))
    }

    /**
     * The list is looked up as nullable. While Home is not showing this returns an empty list,
     * which keeps waitUntil polling instead of throwing. Only attached children are read.
     */
    private fun rows(dashboard: DashboardActivity) = dashboard.findViewById<RecyclerView?>(R.id.rvCourseList)?.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }.orEmpty()

    /**
     * Rows without a title view are skipped rather than failing the lookup.
     */
    private fun courses(dashboard: DashboardActivity) =
        rows(dashboard).mapNotNull { it.findViewById<TextView>(R.id.txtTitle)?.text?.toString() }
}
