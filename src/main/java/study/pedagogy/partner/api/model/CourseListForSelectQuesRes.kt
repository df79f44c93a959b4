/*
 * Wraps one nullable CourseListForSelectQues read from responseObject, alongside the BaseResponse
 * fields.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseListForSelectQuesRes(
    @SerializedName("responseObject")
    var courseListForSelectQues: CourseListForSelectQues?,
) : BaseResponse()
