/*
 * Gson target linking content to a course, where groupId arrives as a JSON array of ints but
 * groupNames arrives as one string.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class ContentDetail(

    @field:SerializedName("courseId")
    var courseId: String?,

    @field:SerializedName("courseName")
    var courseName: String?,

    @field:SerializedName("groupId")
    var groupId: List<Int>?,

    @field:SerializedName("groupNames")
    var groupNames: String?
)
