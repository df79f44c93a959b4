/*
 * Gson response wrapper carrying one ClassUpdateInfo and a response value, extending BaseResponse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class LiveClassUpdateRes (
        @SerializedName("responseObject") var responseObject: ClassUpdateInfo?,
        @SerializedName("responseValue") var responseValue: String?
):BaseResponse()
