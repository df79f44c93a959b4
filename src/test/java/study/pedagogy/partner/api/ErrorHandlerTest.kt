/*
 * Checks how ErrorHandler.getErrorMessage turns a failure into the text shown to the user, with a
 * Robolectric application context supplying the string resources. Each assertion builds one kind
 * of failure and compares the result with a literal or with one of the app's message strings.
 */
package study.pedagogy.partner.api

import org.robolectric.RuntimeEnvironment
import android.content.Context
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import study.pedagogy.partner.R

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Wraps a Retrofit error Response with status [code] and the JSON [body] in the HttpException
     * a failed API call throws, so the handler treats it as a server answer.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun errorMessagesFollowTheKindOfFailure() {
        val default = context.getString(R.string.error_msg_default_api_error)
        val noInternet = context.getString(R.string.error_msg_no_internet_connection)
        assertEquals("Bad password", ErrorHandler.getErrorMessage(context,
            httpError(400, """{"error":"invalid_grant","error_description":"Bad password"}""")))
        // Unlike the 400 above, a 401 is expected to give an empty message even though its body
        // carries an error_description.
        assertEquals("", ErrorHandler.getErrorMessage(context, httpError(401, """{"error_description":"x"}""")))
        // Timeouts and unknown hosts both give the no-connection text; an exception of any other
        // type falls back to the default API error.
        assertEquals(noInternet, ErrorHandler.getErrorMessage(context, SocketTimeoutException()))
        assertEquals(noInternet, ErrorHandler.getErrorMessage(context, UnknownHostException()))
        assertEquals(default, ErrorHandler.getErrorMessage(context, IllegalStateException()))
    }
}
