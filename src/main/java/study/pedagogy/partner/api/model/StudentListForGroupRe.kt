/*
 * Response mapping responseObject into a StudentObj list, plus a responseValue string; both are
 * nullable.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class StudentListForGroupRe(
    @SerializedName("responseObject") var studentObj: List<StudentObj>?,
    @SerializedName("responseValue") var responseValue: String?
) : BaseResponse()
