package study.pedagogy.partner.api

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.ApiError
import study.pedagogy.partner.api.model.BaseResponse
import study.pedagogy.partner.util.nullSafe

object ErrorHandler {

    /**
     * This function is used to get error message from Exception.
     * Returns an empty string for HTTP 401 responses.
     */
    fun getErrorMessage(
        context: Context,
        e: Exception,
        defaultErrorMessage: String = context.getString(R.string.error_msg_default_api_error)
    ): String {
        var errorMessage = ""
        when (e) {
            is HttpException -> {
                val response = e.response()

                // A 401 returns an empty string directly, skipping the default-message fallback at
                // the end, so callers get no text to show for it.
                if (response?.code() == 401) {
                    return ""
                } else {
                    try {
                        // The errorDescription from the response body wins. The HTTP status
                        // message is used only when the body yields nothing.
                        errorMessage = getErrorMessage(e)

                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage =
                                response?.message().nullSafe(defaultErrorMessage)
                        }
                    } catch (e: Exception) {
                        // A failure here leaves errorMessage empty, so the final ifEmpty supplies
                        // the default.
                        e.printStackTrace()
                    }
                }
            }

            is SocketTimeoutException, is UnknownHostException -> {
                // Timeouts and unresolved hosts are both reported to the user as a missing
                // connection.
                errorMessage = context.getString(R.string.error_msg_no_internet_connection)
            }

            else -> {
                errorMessage = defaultErrorMessage
            }
        }
        //Fall back to defaultErrorMessage when no message was found
        return errorMessage.ifEmpty { defaultErrorMessage }
    }

    /**
     * This function is used to get error message from [BaseResponse] (API Response)
     *
     * @param context
     * @param baseResponse Provide here [BaseResponse] model class
     */
    fun getErrorMessage(
        context: Context,
        baseResponse: BaseResponse,
        defaultMessage: String = context.getString(R.string.error_msg_default_api_error)
    ): String = baseResponse.responseMessage ?: defaultMessage

    /**
     * This function is used to get error message from
     * Retrofit [HttpException]
     */
    fun getErrorMessage(e: HttpException): String {
        try {
            // OkHttp lets a response body be read only once, so this call consumes it.
            val errorBody = e.response()?.errorBody()?.string()

            if (errorBody?.isNotEmpty().nullSafe()) {
                val apiError = Gson().fromJson(errorBody, ApiError::class.java)

                // A body without errorDescription gives an empty string, so callers can fall back.
                return apiError?.errorDescription.nullSafe()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty body or any parse failure, including malformed JSON, ends here.
        return ""
    }
}
