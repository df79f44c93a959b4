/*
 * Wraps a CourseDetail read from the JSON responseObject field.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseDetailRes(@SerializedName("responseObject") var courseDetail: CourseDetail?) : BaseResponse()
