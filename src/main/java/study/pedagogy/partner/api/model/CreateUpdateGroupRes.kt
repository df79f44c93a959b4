/*
 * Gson model that reads "responseObject" and "responseValue" as plain strings.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Both are nullable, so either stays null when its key is absent.
 */
data class CreateUpdateGroupRes(
        @field:SerializedName("responseObject") var responseObject: String?,
        @field:SerializedName("responseValue") var responseValue: String?
) : BaseResponse()
