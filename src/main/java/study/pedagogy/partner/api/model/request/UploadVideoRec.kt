/*
 * Holds course, index and subject identifiers with a name, a description and a Long size; every
 * field is nullable and Gson keys match the property names.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class UploadVideoRec(
    @SerializedName("courseId")
    var courseId: String?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("indexId")
    var indexId: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("size")
    var size: Long?,
    @SerializedName("subjectId")
    var subjectId: String?
)
