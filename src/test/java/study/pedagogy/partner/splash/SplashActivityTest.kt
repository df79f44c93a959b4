/*
 * Checks that the splash screen pauses between 900 and 1000 ms, then finishes and opens
 * LoginActivity with no stored login, or DashboardActivity once signIn has stored one.
 */
package study.pedagogy.partner.splash

import android.os.Looper.getMainLooper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.login.LoginActivity

class SplashActivityTest : AppTest() {

    /** The screen the launcher opens after its pause. */
    private fun nextScreen(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900))
        // Nothing may start by 900 ms, but by 1000 ms the next screen must have started, which
        // bounds the pause.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun startOpensLoginWhenSignedOutAndDashboardWithAStoredLogin() {
        assertEquals(LoginActivity::class.java.name, nextScreen())
        signIn()
        assertEquals(DashboardActivity::class.java.name, nextScreen())
    }
}
