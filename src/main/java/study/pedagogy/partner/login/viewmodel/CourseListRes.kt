/*
 * Gson maps the JSON "responseObject" field to a nullable list of Course on top of BaseResponse.
 */
package study.pedagogy.partner.login.viewmodel

import com.google.gson.annotations.SerializedName
import study.pedagogy.partner.api.model.BaseResponse
import study.pedagogy.partner.response.Course

data class CourseListRes(
        @SerializedName("responseObject")
        var courseList: MutableList<Course>?
) : BaseResponse()
