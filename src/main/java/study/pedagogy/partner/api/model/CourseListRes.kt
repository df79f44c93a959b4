/*
 * Gson reads responseObject into a nullable list of Course on top of BaseResponse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseListRes(
    @SerializedName(value = "responseObject")
    var courseList: List<Course>?
) : BaseResponse() {
}
