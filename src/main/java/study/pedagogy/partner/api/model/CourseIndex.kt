/*
 * Gson model tying a course ID to its subjects and a cfi flag, where every field may be null.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseIndex(
        @SerializedName("courseId")
        var courseId: String?,
        @SerializedName("cfi")
        var cfi: Boolean?,
        @SerializedName("subjects")
        var subjects: ArrayList<Subject>?
)
