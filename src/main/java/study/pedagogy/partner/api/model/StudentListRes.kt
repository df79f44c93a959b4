/*
 * Response whose responseObject array Gson maps into the nullable studentData list.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class StudentListRes(
    @SerializedName("responseObject") var studentData: List<StudentData>?
) : BaseResponse()
