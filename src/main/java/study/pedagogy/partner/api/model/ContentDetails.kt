/*
 * A response whose responseObject stays untyped as Any?, so Gson yields maps, lists or primitives
 * that callers must inspect.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class ContentDetails(

    @field:SerializedName("responseObject")
    var contentObj: Any?,

    @field:SerializedName("responseValue")
    var responseValue: String?

) : BaseResponse()
