package study.pedagogy.partner.api

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import study.pedagogy.partner.eventbus.LogoutUserEvent
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.set

class TokenAuthenticator() : Authenticator {

    companion object {
        var isRefreshTokenRunning = false
    }

    // One refresh at a time: a 401 that arrives during a refresh waits for it here.
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        // Returning null makes OkHttp give up on this request, so a 401 of the refresh call
        // itself (on the refreshing thread) is not retried.
        if (isRefreshTokenRunning) {
            return null
        }
        // A refresh that ran while this request waited already stored a new token: retry with it.
        val storedToken = SharedPreferenceUtil.myPref.getString("accessToken", "").nullSafe()
        if (storedToken.isNotEmpty() && storedToken != response.request.header("Authorization")) {
            return response.request.newBuilder().header("Authorization", storedToken).build()
        }
        try {
            isRefreshTokenRunning = true

            // authenticate is synchronous, so the suspending refresh call has to block this
            // thread.
            runBlocking {
                //Refresh auth token
                //Clear the stored access token and fetch a new one
                SharedPreferenceUtil.myPref["accessToken"] = ""

                // The stored token is cleared first and put back if the refresh fails.
                val loginDataModel = ApiClient
                    .apiInterface
                    .refreshToken(refreshToken = SharedPreferenceUtil.getLoginData().refreshToken)

                SharedPreferenceUtil.saveLoginData(loginDataModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SharedPreferenceUtil.myPref["accessToken"] = storedToken
            // A 400 or 401 from the refresh, or an "Invalid refresh token" description, posts a
            // logout event; any failed refresh abandons the request.
            if (isRefreshTokenExpire(e)) {
                //Refresh token is no longer valid, log the user out
                EventBus.getDefault().post(LogoutUserEvent())
            }
            return null
        } finally {
            // The flag is also reset on the logout return.
            isRefreshTokenRunning = false
        }

        val newToken = SharedPreferenceUtil.myPref.getString("accessToken", "").nullSafe()

        return response.request.newBuilder()
            .header("Authorization", newToken)
            .build()
    }

    private fun isRefreshTokenExpire(e: Exception): Boolean {
        var isTokenExpire = false

        if (e is HttpException) {
            if (e.code() == 400 || e.code() == 401) {
                isTokenExpire = true
            } else {
                val error = ErrorHandler.getErrorMessage(e)
                if (error.containWithCase("Invalid refresh token", true)) {
                    isTokenExpire = true
                }
            }
        }

        return isTokenExpire
    }
}
