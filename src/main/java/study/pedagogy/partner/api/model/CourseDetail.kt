/*
 * Response payload pairing a course with its subject list, both possibly absent, deserialized by
 * Gson.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseDetail(
    @SerializedName("subjects")
    var subjects: ArrayList<Subject>?,
    @SerializedName("course")
    var course: Course?
) : BaseResponse()
