/*
 * Drives the course Students tab and the student page through Robolectric against the test server:
 * the list, header count, per-student figures, sort buttons and search, then a student's page with
 * its active switch, confirmation dialogs and tabbed test lists. Each test opens the course on the
 * Students tab and waits for the four students to load. It then acts on the views and reads the
 * results back from rows, started intents, dialogs, toasts or the server itself. openStudent and
 * enabledOnServer link the two screens to the server: the first returns the intent a student's row
 * starts, and the second reads a student's enabled flag straight from the API, so a switch change
 * is checked where it is stored.
 */
package study.pedagogy.partner.coursedetails.students

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Filterable
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.coursedetails.tests.AnalysisActivity
import study.pedagogy.partner.coursedetails.tests.StudentTestDetailActivity
import study.pedagogy.partner.coursedetails.tests.fragment.TestListingFragment

class StudentsTest : AppTest() {
    /**
     * These small view helpers are scoped to the fragment, so every test reads the list, clicks a
     * sort radio button or types a query the same way; requireView throws if the fragment has no
     * view yet.
     */
    private fun StudentListFragment.list() = requireView().findViewById<RecyclerView>(R.id.rvStudent)
    private fun StudentListFragment.sort(id: Int) = requireView().findViewById<RadioButton>(id).performClick()
    /**
     * setQuery with submit false only changes the text, so the list reacts as if typed; most
     * checks after a search therefore wait rather than assert at once.
     */
    private fun StudentListFragment.search(text: String) =
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(text, false)

    /**
     * Reads the stored flag through the same API client the app uses, blocking the test thread;
     * the !! and first throw if the list has no data or the id is absent, which fails the test.
     */
    private fun enabledOnServer(studentId: String) = runBlocking {
        ApiClient.apiInterface.getStudentListById(COURSE_ID).studentData!!.first { it.studentid == studentId }.enabled
    }

    /** Opens the Students tab, taps [name] and returns the intent that opens the student's page. */
    private fun openStudent(name: String): Intent {
        val course = openCourse(R.string.str_students).get()
        val tab = course.page<StudentListFragment>()
        // The list fills asynchronously, so all four rows must be present before one is looked up
        // by name.
        waitUntil { tab.list().texts(R.id.tv_name).size == 4 }
        tab.list().row(R.id.tv_name, name).performClick()
        // nextStartedActivity hands back the intent the row click started, which the student-page
        // tests pass to buildActivity.
        return shadowOf(course).nextStartedActivity
    }

    @Test
    fun studentsTabListsStatsSortsSearchesAndOpensAStudent() {
        val course = openCourse(R.string.str_students).get()
        val tab = course.page<StudentListFragment>()
        waitUntil { tab.list().texts(R.id.tv_name).size == 4 }
        // The header carries the loaded count, four here.
        assertEquals("Students (4)", tab.requireView().findViewById<TextView>(R.id.lytHeader).text.toString())
        // Before any sort the rows keep the order the server sent.
        assertEquals(listOf("Sneha Kulkarni", "Arjun Mehta", "Priya Nair", "Rahul Verma"), tab.list().texts(R.id.tv_name))
        val stats = tab.list().row(R.id.tv_name, "Rahul Verma").findViewById<FlexboxLayout>(R.id.flexStudentContent)
        // Rahul's four stat chips are read in layout order from the flexbox.
        assertEquals(listOf("1", "42", "130", "90 mins"), (0 until stats.childCount).map { stats.getChildAt(it).findViewById<TextView>(R.id.txtContentName).text.toString() })

        // Sorting by rbSelf puts Rahul first and Arjun last.
        tab.sort(R.id.rbSelf)
        assertEquals(listOf("Rahul Verma", "Sneha Kulkarni", "Priya Nair", "Arjun Mehta"), tab.list().texts(R.id.tv_name))
        tab.search("nair")
        // Lower-case "nair" still matches Priya Nair, so the search ignores case.
        waitUntil { tab.list().texts(R.id.tv_name) == listOf("Priya Nair") }
        tab.list().rows().single().performClick()
        val started = shadowOf(course).nextStartedActivity
        assertEquals(StudentTestDetailActivity::class.java.name, started.component!!.className)
        // The student page is keyed by the tapped student's id, 2002 for Priya.
        assertEquals("2002", started.getStringExtra("studentId"))
    }

    @Test
    fun sortOrdersByTheCheckedCountAndSearchKeepsThatOrder() {
        val tab = openCourse(R.string.str_students).get().page<StudentListFragment>()
        waitUntil { tab.list().texts(R.id.tv_name).size == 4 }
        tab.sort(R.id.rbTest) // custom tests: Rahul has one, the rest keep the server's order
        assertEquals(listOf("Rahul Verma", "Priya Nair", "Arjun Mehta", "Sneha Kulkarni"), tab.list().texts(R.id.tv_name))
        // rbPrectice gives the same order as rbTest for these four.
        tab.sort(R.id.rbPrectice)
        assertEquals(listOf("Rahul Verma", "Priya Nair", "Arjun Mehta", "Sneha Kulkarni"), tab.list().texts(R.id.tv_name))
        tab.sort(R.id.rbSelf)
        assertEquals(listOf("Rahul Verma", "Sneha Kulkarni", "Priya Nair", "Arjun Mehta"), tab.list().texts(R.id.tv_name))
        // matches anywhere in "first last", any case
        tab.search("AR")
        // "AR" is found in Kulkarni and Arjun, and the two keep the rbSelf order rather than the
        // server's.
        waitUntil { tab.list().texts(R.id.tv_name) == listOf("Sneha Kulkarni", "Arjun Mehta") }
        tab.search("a n")
        // "a n" only occurs across the space in "Priya Nair"; the other names join as "a K", "n M"
        // and "l V".
        waitUntil { tab.list().texts(R.id.tv_name) == listOf("Priya Nair") }
        tab.search("zz")
        // A query that matches nobody empties the list rather than keeping the old rows.
        waitUntil { tab.list().texts(R.id.tv_name).isEmpty() }
        tab.search("")
        // Clearing the query restores all four at once, still in rbSelf order, so this check does
        // not wait.
        assertEquals(listOf("Rahul Verma", "Sneha Kulkarni", "Priya Nair", "Arjun Mehta"), tab.list().texts(R.id.tv_name))
    }

    @Test
    fun sortAndSearchBeforeAnyListArrivesChangeNothing() {
        val tab = openCourse(R.string.str_students) { server.stop() }.get().page<StudentListFragment>() // the list request fails
        // The failed request is let finish first, so sort and search run on a fragment that never
        // received a list.
        settle()
        tab.sort(R.id.rbTest)
        tab.search("priya")
        tab.search("")
        // With no data, neither sorting nor filtering adds rows or throws.
        assertTrue(tab.list().texts(R.id.tv_name).isEmpty())
    }

    @Test
    fun studentPageDeactivatesTheStudentListsTestsAndOpensAFinishedOne() {
        val page = Robolectric.buildActivity(StudentTestDetailActivity::class.java, openStudent("Rahul Verma")).setup().get()
        // The test lists are set up only once the student's data has loaded; the adapter appearing
        // marks that point.
        waitUntil { page.findViewById<ViewPager>(R.id.vpTestList).adapter != null }
        val switch = page.findViewById<SwitchCompat>(R.id.swActive)
        // Rahul starts active.
        assertTrue(switch.isChecked)
        switch.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Turning an active student off first asks with the inactive message; nothing is sent
        // before the answer.
        assertEquals(page.getString(R.string.msg_inactive_user), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { enabledOnServer("2001") == false && !ShadowDialog.getLatestDialog().isShowing } // the answer has landed
        assertFalse(switch.isChecked)
        switch.performClick() // the page now knows the student is inactive: turning on asks to activate
        // Only the dialog is checked here; this second change is never confirmed.
        assertEquals(page.getString(R.string.msg_active_user), (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())

        // There is one listing fragment per tab, in the pager's order: lists[0] is the first tab
        // and lists[1] the second.
        val lists = page.supportFragmentManager.fragments.filterIsInstance<TestListingFragment>()
            .map { it.requireView().findViewById<RecyclerView>(R.id.rvStudenttest) }
        assertEquals(listOf("Mechanics Unit Test"), lists[0].texts(R.id.tv_name))
        lists[0].rows().single().performClick()
        val analysis = shadowOf(page).nextStartedActivity
        assertEquals(AnalysisActivity::class.java.name, analysis.component!!.className)
        // A finished test opens the analysis with Rahul's attempt id, not the test's own id.
        assertEquals("att-phy-u1-2001", analysis.getStringExtra("testId"))
        page.findViewById<TabLayout>(R.id.tabTestListLayout).getTabAt(1)!!.select()
        // Selecting a tab posts work to the main looper; idling it lets the second list bind
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("My practice - Kinematics"), lists[1].texts(R.id.tv_name))
        val filter = (lists[0].adapter as Filterable).filter // by test name
        filter.filter("zz")
        // A filter that matches nothing leaves the first list empty.
        waitUntil { lists[0].texts(R.id.tv_name).isEmpty() }
        // Lower-case "unit" still finds "Mechanics Unit Test".
        filter.filter("unit")
        waitUntil { lists[0].texts(R.id.tv_name) == listOf("Mechanics Unit Test") }
    }

    @Test
    fun aFailedStatusChangeTurnsTheSwitchBack() {
        val page = Robolectric.buildActivity(StudentTestDetailActivity::class.java, openStudent("Rahul Verma")).setup().get()
        waitUntil { page.findViewById<ViewPager>(R.id.vpTestList).adapter != null }
        // Stopping the server after the page has loaded makes only the status request fail.
        server.stop() // the change fails
        val switch = page.findViewById<SwitchCompat>(R.id.swActive)
        // The count is taken before the click, so only a toast raised by this change satisfies the
        // wait.
        val toasts = ShadowToast.shownToastCount()
        switch.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.shownToastCount() > toasts } // the error is shown
        // After the failure the switch is back on, matching the unchanged student.
        assertTrue(switch.isChecked)
    }

    @Test
    fun answeringNoLeavesTheStudentAndTheSwitchAsTheyWere() {
        val page = Robolectric.buildActivity(StudentTestDetailActivity::class.java, openStudent("Sneha Kulkarni")).setup().get()
        val switch = page.findViewById<SwitchCompat>(R.id.swActive)
        // Sneha starts inactive, so turning her on asks with the activate message.
        assertFalse(switch.isChecked)
        switch.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(page.getString(R.string.msg_active_user), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling the main looper lets any work posted by the negative button run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(switch.isChecked)
        // The server still has her disabled, so declining sent no change.
        assertEquals(false, enabledOnServer("2004"))
    }
}
