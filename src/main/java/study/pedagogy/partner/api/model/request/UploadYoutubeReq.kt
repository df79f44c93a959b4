/*
 * Mirrors UploadPDFReq's identifier and Data-list fields without its RequestBody file; every field
 * is nullable and Gson keys equal the property names.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class UploadYoutubeReq(
    @SerializedName("contentIds")
    var contentIds: List<String?>?,
    @SerializedName("courseId")
    var courseId: String?,
    @SerializedName("data")
    var `data`: List<Data?>?,
    @SerializedName("indexId")
    var indexId: String?,
    @SerializedName("subjectId")
    var subjectId: String?
)
