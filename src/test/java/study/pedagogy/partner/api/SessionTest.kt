package study.pedagogy.partner.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.login.LoginActivity
import study.pedagogy.partner.util.SharedPreferenceUtil

class SessionTest : AppTest() {

    private fun token() = SharedPreferenceUtil.myPref.getString("accessToken", "")

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheRequestRetried() {
        signIn()
        val expired = token()
        server.expireAccessTokens()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil { "Physics - Class 11" in screenTexts(dashboard) }
        assertNotEquals(expired, token())
    }

    @Test
    fun aRefusedRefreshTokenLogsTheUserOutToTheLoginScreen() {
        signIn()
        SharedPreferenceUtil.saveLoginData(SharedPreferenceUtil.getLoginData().apply { refreshToken = "revoked" })
        server.expireAccessTokens()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        assertFalse(SharedPreferenceUtil.isUserLoggedIn())
    }
}
