/*
 * Response extending BaseResponse that also carries a nullable UpdateVideoObj payload.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class UploadPdfContentRes(
    @SerializedName("responseObject")
    var responseObject: UpdateVideoObj?
) : BaseResponse()
