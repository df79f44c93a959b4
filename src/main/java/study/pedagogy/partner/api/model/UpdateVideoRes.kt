/*
 * Response extending BaseResponse, with a nullable UpdateVideoObj under responseObject.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class UpdateVideoRes(
    @SerializedName("responseObject")
    var responseObject: UpdateVideoObj?
) : BaseResponse()
