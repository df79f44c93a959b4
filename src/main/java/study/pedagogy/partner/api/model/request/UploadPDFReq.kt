/*
 * Carries content, course, index and subject identifiers, a list of Data entries and an OkHttp
 * RequestBody file, each nullable, with Gson keys equal to the property names.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName
import okhttp3.RequestBody

data class UploadPDFReq(
    @SerializedName("contentIds")
    var contentIds: List<String?>?,
    @SerializedName("courseId")
    var courseId: String?,
    @SerializedName("data")
    var `data`: List<Data?>?,
    @SerializedName("indexId")
    var indexId: String?,
    @SerializedName("subjectId")
    var subjectId: String?,
    @SerializedName("file")
    var file: RequestBody?
)
