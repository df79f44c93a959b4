/*
 * Gson model for one course entry, in which indexId and subjectId serialize under the lowercase
 * keys indexid and subjectid.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class CourseReq(
    @SerializedName("indexid")
    var indexId: String?,
    @SerializedName("mappingId")
    var mappingId: String?,
    @SerializedName("subjectid")
    var subjectId:String?,
)
