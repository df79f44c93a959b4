/*
 * Exercises the token handling of the API layer against the stub server set up by AppTest. An
 * access token the server has expired is refreshed and the request retried, a refresh that cannot
 * reach the server leaves the stored token alone, and a refresh token the server refuses signs the
 * user out to the login screen. Two tests drive this through DashboardActivity, whose course list
 * needs an authorized call; the other calls TokenAuthenticator directly with a hand-built 401
 * response.
 */
package study.pedagogy.partner.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.login.LoginActivity
import study.pedagogy.partner.util.SharedPreferenceUtil

class SessionTest : AppTest() {

    /**
     * Reads the stored access token straight from preferences, so a test can compare it before and
     * after a refresh.
     */
    private fun token() = SharedPreferenceUtil.myPref.getString("accessToken", "")

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheRequestRetried() {
        signIn()
        val expired = token()
        server.expireAccessTokens()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The course title only appears once the dashboard's course call has succeeded, which with
        // the expired token needs a refresh first.
        waitUntil { "Physics - Class 11" in screenTexts(dashboard) }
        assertNotEquals(expired, token())
    }

    /** A 401 answer to a request that was sent with [token]. */
    private fun unauthorized(token: String) = Response.Builder().code(401).message("Unauthorized").protocol(Protocol.HTTP_1_1)
        .request(Request.Builder().url(server.baseUrl() + "courses").header("Authorization", token).build()).build()

    @Test
    fun aFailedRefreshKeepsTheTokenAndATokenRefreshedMeanwhileIsUsed() {
        assertNull(SharedPreferenceUtil.getAccessToken()) // nobody signed in
        signIn()
        val stored = token()!!
        assertEquals(stored, SharedPreferenceUtil.getAccessToken())
        // Nothing listens on port 1 of the loopback address, so the refresh call fails to connect.
        useBaseUrl("http://127.0.0.1:1/") // the refresh cannot reach the server
        // The 401 was sent with the stored token, so the authenticator tries a refresh; since that
        // fails, it returns null and the request is not retried.
        assertNull(TokenAuthenticator().authenticate(null, unauthorized(stored)))
        assertEquals(stored, token())
        // Another request's refresh stored a new token while this one waited: no second refresh.
        assertEquals(stored, TokenAuthenticator().authenticate(null, unauthorized("bearer old"))?.header("Authorization"))
    }

    @Test
    fun aRefusedRefreshTokenLogsTheUserOutToTheLoginScreen() {
        signIn()
        // Swaps only the refresh token for one the stub server never issued, keeping the rest of
        // the stored login.
        SharedPreferenceUtil.saveLoginData(SharedPreferenceUtil.getLoginData().apply { refreshToken = "revoked" })
        server.expireAccessTokens()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The expired access token forces a refresh, the server refuses "revoked", and the
        // dashboard is then expected to start the login screen and clear the stored login.
        waitUntil { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component?.className)
        assertFalse(SharedPreferenceUtil.isUserLoggedIn())
    }
}
