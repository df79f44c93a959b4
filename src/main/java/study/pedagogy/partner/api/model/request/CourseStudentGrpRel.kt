/*
 * Gson request model linking a courseId to a list of integer studentGroupIds.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class CourseStudentGrpRel(
    @SerializedName("courseId")
    var courseId: String?,
    @SerializedName("studentGroupIds")
    var studentGroupIds: List<Int>?,
)
