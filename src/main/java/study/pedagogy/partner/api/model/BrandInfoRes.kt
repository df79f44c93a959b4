/*
 * Gson places the string found under the JSON key responseObject into imageUrl.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class BrandInfoRes(
    @SerializedName("responseObject")
    var imageUrl: String?
):BaseResponse()
