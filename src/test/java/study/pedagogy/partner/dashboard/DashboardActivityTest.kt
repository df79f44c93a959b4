/*
 * Drives the dashboard under Robolectric against the test server and checks four things: which
 * menu entries each role sees, where each drawer item leads, the forced update prompt, and the
 * error view with its retry. Each test signs in first, builds the activity, and polls with
 * waitUntil until server data reaches the screen, because the loads finish asynchronously. Two
 * tests call restartServer with a text replacement on the server's JSON and then sign in again, so
 * their second halves run against the changed answers.
 */
package study.pedagogy.partner.dashboard

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.createtest.SelectCourseActivity
import study.pedagogy.partner.home.HomeFragment
import study.pedagogy.partner.liveclassroom.LiveClassTopicListActivity
import study.pedagogy.partner.notification.NotificationListActivity
import study.pedagogy.partner.profile.ProfileFragment

class DashboardActivityTest : AppTest() {

    /**
     * setup() takes the activity through its lifecycle to resumed. The wait for the first course
     * title then shows that the dashboard's data has bound, so callers can assert on loaded state.
     */
    private fun openDashboard(): DashboardActivity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil { "Physics - Class 11" in screenTexts(dashboard) }
        return dashboard
    }

    /**
     * Returns the fragment now held in the container view, which tells which drawer destination is
     * showing.
     */
    private fun DashboardActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun roleShowsTheMenuItemsAndTheDrawerOpensEachScreen() {
        signIn()
        val dashboard = openDashboard()
        // Opens the drawer without animation so the item can be clicked, clicks it, then advances
        // the main looper's clock by 300 ms so that delayed work from the click has run before the
        // asserts.
        fun tap(id: Int) {
            dashboard.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
            dashboard.findViewById<View>(id).performClick()
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        // With the default role all five flags are true: the three drawer items, then the two Home
        // buttons, in the order menu() lists them.
        assertEquals(listOf(true, true, true, true, true), menu(dashboard))

        tap(R.id.linUserInfo)
        assertTrue(dashboard.shown() is ProfileFragment)
        tap(R.id.navHome)
        assertTrue(dashboard.shown() is HomeFragment)
        // Each of these items starts another activity instead of swapping fragments.
        // nextStartedActivity takes the intent off the shadow's queue, so each check sees only the
        // intent from its own tap.
        mapOf(
            R.id.navCreateTest to SelectCourseActivity::class.java,
            R.id.navLiveClassRoom to LiveClassTopicListActivity::class.java,
            R.id.navNotification to NotificationListActivity::class.java
        ).forEach { (id, screen) ->
            tap(id)
            assertEquals(screen.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        }

        // A role without createTest in any course hides it in the menu and on Home.
        restartServer { it.replace("\"studentGroup\", \"createTest\", \"liveClass\"", "\"studentGroup\", \"liveClass\"") }
        // The new sign-in loads the changed role. The fresh dashboard hides create test in both
        // places (first and fourth flags), while live classes and notifications stay visible.
        signIn()
        assertEquals(listOf(false, true, true, false, true), menu(openDashboard()))
    }

    /** Whether create test, live classes and notifications show in the menu, then create test and live classes on Home. */
    private fun menu(dashboard: DashboardActivity) =
        listOf(R.id.navCreateTest, R.id.navLiveClassRoom, R.id.navNotification, R.id.btnCreateTest, R.id.btLiveClassRoom)
            .map { dashboard.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun updatePromptOnlyWhenTheServerRequiresANewerVersion() {
        signIn()
        openDashboard()
        // Twenty looper passes with short real sleeps give background replies time to land. While
        // both version fields are 1, no dialog may appear in that window.
        repeat(20) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
        assertNull(ShadowDialog.getLatestDialog())

        // With both version fields raised to 9, the dashboard must show a prompt that cannot be
        // cancelled and whose negative button is gone, so the user has no way to dismiss it.
        restartServer { it.replace("\"minimumsupportedversion\": 1, \"latestappversion\": 1", "\"minimumsupportedversion\": 9, \"latestappversion\": 9") }
        signIn()
        openDashboard()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("A newer version of the app is available.", prompt.findViewById<TextView>(android.R.id.message)?.text)
        assertFalse(shadowOf(prompt).isCancelable)
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun aFailedLoadShowsTheErrorViewWhoseRetryLoadsTheDashboard() {
        signIn()
        // A server that is gone: each call is refused. The login stays valid for the server that answers the retry.
        useBaseUrl("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        // ServerSocket(0) takes a free port and use closes it straight away, so every call goes to
        // a port where nothing listens. The activity is built directly because openDashboard would
        // wait for course titles that never arrive.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val retry = dashboard.findViewById<View>(R.id.btnRetry)
        waitUntil { retry.isShown }
        // While the error view shows, the drawer layout stays hidden.
        assertFalse(dashboard.findViewById<View>(R.id.drawerLayout).isShown)

        // Pointing back at the test server before pressing retry lets the same activity instance
        // load its data without being rebuilt.
        useBaseUrl(server.baseUrl())
        retry.performClick()
        waitUntil { "Physics - Class 11" in screenTexts(dashboard) }
    }
}
