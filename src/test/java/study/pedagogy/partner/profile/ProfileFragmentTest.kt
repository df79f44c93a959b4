/*
 * Signs in and opens the dashboard, then checks that tapping the user info shows the account's
 * name, email and phone. It then checks that sign-out first asks in a dialog and only on
 * confirmation clears the login, leaves the stored URLs pointing at the test server, and starts
 * LoginActivity while the dashboard finishes.
 */
package study.pedagogy.partner.profile

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.TEACHER_EMAIL
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.home.HomeFragment
import study.pedagogy.partner.login.LoginActivity
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.get

class ProfileFragmentTest : AppTest() {

    @Test
    fun profileShowsTheAccountAndLogoutAsksThenReturnsToLogin() {
        signIn()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The home fragment must be attached before the user info header is tapped.
        waitUntil { dashboard.supportFragmentManager.fragments.any { it is HomeFragment } }
        dashboard.findViewById<View>(R.id.linUserInfo).performClick()
        // Advances the main looper's clock by 300 ms so work the click posted with a delay runs
        // before the texts are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(screenTexts(dashboard).containsAll(listOf("Anita  Sharma", TEACHER_EMAIL, "9800000001")))

        dashboard.findViewById<View>(R.id.btnSignout).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // Showing the dialog alone does not sign out.
        assertTrue(SharedPreferenceUtil.isUserLoggedIn())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(SharedPreferenceUtil.isUserLoggedIn())
        assertEquals(server.baseUrl() to server.url() + "/oembed", SharedPreferenceUtil.myPref["baseUrl"] to SharedPreferenceUtil.myPref["oembedUrl"])
        val next = shadowOf(dashboard).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the login screen starts a fresh task.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(dashboard.isFinishing)
    }
}
