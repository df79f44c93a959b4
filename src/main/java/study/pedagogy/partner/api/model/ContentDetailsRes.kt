/*
 * Uses the same JSON keys as ContentDetails, but responseObject is read directly into a string
 * named url.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class ContentDetailsRes(

    @field:SerializedName("responseObject")
    var url: String?,

    @field:SerializedName("responseValue")
    var responseValue: String?

) : BaseResponse()
