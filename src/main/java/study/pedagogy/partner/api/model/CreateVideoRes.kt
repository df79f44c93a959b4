/*
 * Gson model pairing a nullable CreateVideoObj under "responseObject" with a "responseValue"
 * string.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CreateVideoRes(
        @field:SerializedName("responseObject") var createVideoObj: CreateVideoObj?,
        @field:SerializedName("responseValue") var responseValue: String?
) : BaseResponse()
