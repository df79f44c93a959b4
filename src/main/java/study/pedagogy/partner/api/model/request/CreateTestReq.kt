/*
 * Gson request carrying testName, a string duration and a list of CourseReq entries under courses.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class CreateTestReq(
    @SerializedName("testName")
    var testName: String?,
    @SerializedName("duration")
    var duration: String?,
    @SerializedName("courses")
    var courses: ArrayList<CourseReq>?,
)
