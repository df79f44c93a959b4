/*
 * Gson fills a nullable course list from courses and a nullable flag from showCourseSelectionFlag.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseListForSelectQues(
    @SerializedName(value = "courses")
    var courseList: List<CourseAtg>?,
    @SerializedName(value = "showCourseSelectionFlag")
    var showCourseSelectionFlag: Boolean?
) : BaseResponse() {
}
