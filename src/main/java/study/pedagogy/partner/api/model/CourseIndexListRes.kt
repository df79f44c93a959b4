/*
 * Gson maps the JSON responseObject onto one nullable CourseIndex, extending BaseResponse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseIndexListRes(
    @SerializedName(value = "responseObject")
    var courseIndex: CourseIndex?,
) : BaseResponse() {}
