/*
 * Gson error payload model that reads error and error_description, the latter into
 * errorDescription; both are non-null Strings.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class ApiError(
        @SerializedName("error")
        var error: String,
        @SerializedName("error_description")
        var errorDescription: String
):BaseResponse()
